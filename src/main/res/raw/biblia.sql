-- Schema and data of biblia.db, run statement by statement by app.ui.BibleDatabase.onCreate.
-- Each statement ends at a line whose last character is ';'.

CREATE TABLE books (_id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, capitulos INTEGER NOT NULL, intro TEXT);
CREATE TABLE versiculos (_id INTEGER PRIMARY KEY AUTOINCREMENT, libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, texto TEXT NOT NULL, fav INTEGER NOT NULL DEFAULT 0, mark INTEGER NOT NULL DEFAULT 0, bis INTEGER NOT NULL DEFAULT 0, notas TEXT, date TEXT);
CREATE TABLE comentarios (libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, texto TEXT NOT NULL);
CREATE TABLE titulos (libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, texto TEXT NOT NULL);

-- The 66 books in canonical order; 1 to 39 are the Old Testament.
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (1, 'Gênesis', 50, 'Gênesis é o livro das origens: narra a criação do mundo, a queda do homem e o começo da história do povo de Deus com os patriarcas.');
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (2, 'Êxodo', 40, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (3, 'Levítico', 27, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (4, 'Números', 36, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (5, 'Deuteronômio', 34, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (6, 'Josué', 24, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (7, 'Juízes', 21, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (8, 'Rute', 4, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (9, '1 Samuel', 31, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (10, '2 Samuel', 24, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (11, '1 Reis', 22, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (12, '2 Reis', 25, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (13, '1 Crônicas', 29, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (14, '2 Crônicas', 36, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (15, 'Esdras', 10, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (16, 'Neemias', 13, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (17, 'Ester', 10, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (18, 'Jó', 42, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (19, 'Salmos', 150, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (20, 'Provérbios', 31, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (21, 'Eclesiastes', 12, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (22, 'Cantares', 8, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (23, 'Isaías', 66, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (24, 'Jeremias', 52, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (25, 'Lamentações', 5, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (26, 'Ezequiel', 48, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (27, 'Daniel', 12, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (28, 'Oséias', 14, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (29, 'Joel', 3, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (30, 'Amós', 9, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (31, 'Obadias', 1, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (32, 'Jonas', 4, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (33, 'Miquéias', 7, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (34, 'Naum', 3, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (35, 'Habacuque', 3, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (36, 'Sofonias', 3, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (37, 'Ageu', 2, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (38, 'Zacarias', 14, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (39, 'Malaquias', 4, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (40, 'Mateus', 28, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (41, 'Marcos', 16, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (42, 'Lucas', 24, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (43, 'João', 21, 'O Evangelho de João apresenta Jesus como o Verbo eterno que se fez carne, para que o leitor creia que ele é o Cristo, o Filho de Deus, e tenha vida em seu nome.');
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (44, 'Atos', 28, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (45, 'Romanos', 16, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (46, '1 Coríntios', 16, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (47, '2 Coríntios', 13, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (48, 'Gálatas', 6, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (49, 'Efésios', 6, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (50, 'Filipenses', 4, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (51, 'Colossenses', 4, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (52, '1 Tessalonicenses', 5, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (53, '2 Tessalonicenses', 3, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (54, '1 Timóteo', 6, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (55, '2 Timóteo', 4, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (56, 'Tito', 3, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (57, 'Filemom', 1, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (58, 'Hebreus', 13, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (59, 'Tiago', 5, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (60, '1 Pedro', 5, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (61, '2 Pedro', 3, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (62, '1 João', 5, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (63, '2 João', 1, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (64, '3 João', 1, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (65, 'Judas', 1, NULL);
INSERT INTO books (_id, nombre, capitulos, intro) VALUES (66, 'Apocalipse', 22, NULL);

-- A few verses (Almeida, public domain).
INSERT INTO versiculos (libro, capitulo, numero, texto) VALUES (1, 1, 1, 'No princípio criou Deus os céus e a terra.');
INSERT INTO versiculos (libro, capitulo, numero, texto) VALUES (1, 1, 2, 'E a terra era sem forma e vazia; e havia trevas sobre a face do abismo; e o Espírito de Deus se movia sobre a face das águas.');
INSERT INTO versiculos (libro, capitulo, numero, texto) VALUES (1, 1, 3, 'E disse Deus: Haja luz; e houve luz.');
INSERT INTO versiculos (libro, capitulo, numero, texto) VALUES (43, 3, 16, 'Porque Deus amou o mundo de tal maneira que deu o seu Filho unigênito, para que todo aquele que nele crê não pereça, mas tenha a vida eterna.');

-- Study notes (HTML; "B:<book> <chapter>:<verse>" links open that verse).
INSERT INTO comentarios (libro, capitulo, numero, texto) VALUES (1, 1, 1, 'Deus já existia antes do princípio e é o Criador de todas as coisas. Veja <a href="B:43 1:1">João 1:1</a>.');

-- Headings.
INSERT INTO titulos (libro, capitulo, numero, texto) VALUES (1, 1, 1, 'A criação');
