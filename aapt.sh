#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path, makes R for the app and for every library package with Debian's aapt, and
# writes the file through which Robolectric finds the manifest and the resources.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ ! -f $T/aar/.done ] || [ -n "$(find $T/aars -newer $T/aar/.done -name '*.aar')" ]; then
    rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes
    for scope in main test; do
        out=$T/classes; [ $scope = test ] && out=$T/test-classes
        for aar in $T/aars/$scope/*.aar; do
            name=$(basename "$aar" .aar)
            [ $scope = test ] && [ -e "$T/aars/main/$name.aar" ] && continue
            dir=$T/aar/$scope/$name
            mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $out
            done
            # aapt v1 reads neither <id name=".."/> nor a format on an android: attribute in a styleable.
            if [ -d "$dir/res" ]; then
                find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                    -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
                    -e 's/(<attr name="android:[^"]*")\s+format="[^"]*"/\1/g' \
                    -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' {} +
            fi
        done
    done
    # Library layouts refer forward to ids: declare them all first.
    mkdir -p $T/aar/ids/values
    { echo '<resources>'
      grep -rhoE '@\+id/[A-Za-z0-9_]+' $T/aar/main/*/res 2>/dev/null | sort -u | sed -E 's/@\+id\/(.*)/<item type="id" name="\1"\/>/'
      echo '</resources>'; } > $T/aar/ids/values/ids.xml
    touch $T/aar/.done
fi

if [ ! -f $T/app.ap_ ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml $T/aar/.done -newer $T/app.ap_ | head -1)" ]; then
    args=() packages=()
    for dir in $T/aar/main/*; do
        [ -d "$dir/res" ] && args+=(-S "$dir/res")
        pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$pkg" ] && packages+=("$pkg")
    done
    rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
        -S src/main/res "${args[@]}" -S $T/aar/ids \
        --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -J $T/generated-sources/r -F $T/app.ap_
fi

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=biblia.de.estudo.almeida
EOF
