#!/bin/bash
# Run by exec-maven-plugin in the compile phase, before javac (see pom.xml). Compiles the Kotlin
# sources of target/src (the built part of src/main/java plus stubs/java; kotlinc reads the Java
# sources beside them) into target/classes, with kotlin-android-extensions for the synthetic
# view properties. kotlin-maven-plugin runs the unshaded compiler, which that plugin cannot load,
# so the embeddable compiler that pom.xml copies into target/kotlinc is run here instead.
# usage: kotlinc.sh BASEDIR BUILD_DIR
set -euo pipefail
B=$1; T=$2
[ -n "$(find "$T/src" -name '*.kt' -print -quit)" ] || exit 0
CP=$T/classes:$(cat "$T/android/jars-main.txt")
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
AX=plugin:org.jetbrains.kotlin.android
# into a folder of its own: kotlinc does not read classes from its own -d folder (the AAR classes)
K=$T/kotlin-classes; rm -rf "$K"
java -Xmx3g -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -d "$K" -classpath "$CP" -jvm-target 17 -no-stdlib -no-reflect -nowarn -Xskip-metadata-version-check -java-parameters \
  -Xplugin="$(ls "$T"/kotlinc/plugins/kotlin-android-extensions-*.jar)" \
  -P "$AX:package=$PKG" -P "$AX:variant=main;$B/src/main/res" -P "$AX:experimental=true" \
  -P "$AX:features=views" \
  "$T/src" "$T/generated-sources/aapt"
cp -a "$K/." "$T/classes/"
