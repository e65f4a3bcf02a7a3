/*
 * Publishes the search menu item's generated resource id as a constant.
 */
package app.resources;

import biblia.de.estudo.almeida.R;

public final class ResourceIds {
  public static final int resId  = R.id.menu_search;
}
