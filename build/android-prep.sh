#!/bin/bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). Needs: bash, unzip, Debian's aapt
# and android-framework-res. Does what the Android Gradle plugin would do for a unit-test build:
#   1. puts the classes of every AAR (classes.jar + libs/*.jar) into target/classes
#      (test-scope AARs, e.g. androidx.test:monitor from Robolectric, into target/test-classes),
#   2. runs aapt over the app's res + every AAR's res (after small fixes aapt v1 needs): the app's
#      R.java, a compiled resource apk for Robolectric, and an R.java for each AAR package built
#      from that AAR's R.txt with the final ids,
#   3. writes com/android/tools/test_config.properties, which tells Robolectric where the
#      manifest and the resource apk are.
# usage: android-prep.sh BASEDIR BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
B=$1; T=$2; FW=$3
A=$T/android
SRC=$B/src/main
GEN=$T/generated-sources/aapt
mkdir -p "$A/aars" "$T/classes" "$T/test-classes/com/android/tools" "$GEN"

command -v aapt >/dev/null || { echo "android-prep: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-prep: $FW not found (apt-get install android-framework-res)" >&2; exit 1; }

# lists written by maven-dependency-plugin:build-classpath (path-separated, may be empty)
split() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
mapfile -t MAIN < <(split "$A/aars-main.txt")
mapfile -t ALL < <(split "$A/aars-test.txt")

sanitize() {  # $1 unpacked aar: make aapt2-era values XML acceptable to aapt (v1)
  local f
  for f in "$1"/res/values*/*.xml; do
    [ -f "$f" ] || continue
    # a reference to a framework attr inside <declare-styleable> must not carry a format
    # (aapt: 'Attribute "android:alpha" has already been defined'); <id name=".."/> is aapt2-only
    sed -i -E -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
              -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
              -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
              -e 's#<id name="([^"]*)">[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
              -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' "$f"
  done
  # framework-res.apk from Debian is API 29: resources only for API 30+ (values-v31 ...) would
  # reference framework resources it lacks (@android:color/system_neutral1_1000 ...): drop them
  rm -rf "$1"/res/*-v3[0-9] "$1"/res/*-v3[0-9]-* "$1"/res/*-v[4-9][0-9] "$1"/res/*-v[4-9][0-9]-*
  # aapt (v1) rejects a forward reference "@id/x" to an id declared later; "@+id/x" is equivalent
  for f in "$1"/res/*/*.xml; do
    case "$f" in */res/values*|*'*'*) continue ;; esac
    grep -q '"@id/' "$f" && sed -i 's#"@id/#"@+id/#g' "$f"
  done
  return 0
}
unpack() {  # $1 aar -> prints the directory it was unpacked into
  local aar=$1 d
  d=$A/aars/$(basename "$aar" .aar)
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ] || [ "$0" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    sanitize "$d"; touch "$d/.done"
  fi
  echo "$d"
}
classes_into() {  # $1 unpacked aar dir, $2 class output dir
  local d=$1 j
  if [ ! -f "$d/_classes.done" ]; then
    rm -rf "$d/_classes"; mkdir -p "$d/_classes"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$d/_classes"
    done
    rm -f "$d/_classes/META-INF/MANIFEST.MF" "$d/_classes/module-info.class"
    touch "$d/_classes.done"
  fi
  if [ -d "$d/_classes/META-INF/services" ]; then
    echo "android-prep: WARNING $d has META-INF/services (copied, not merged)" >&2
  fi
  cp -a "$d/_classes/." "$2/"
}

declare -A IS_MAIN=() RTXT=()
RES_ARGS=(); PKGS=()
for aar in "${MAIN[@]}"; do
  IS_MAIN[$aar]=1
  d=$(unpack "$aar")
  classes_into "$d" "$T/classes"
  # the old support library is there for the classes of a library built on it (transitions);
  # its resources would clash with AndroidX's
  case "$aar" in */com/android/support/*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  # an AAR whose code uses its own R class (non-empty R.txt) needs that R class generated
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p") && RTXT[$p]="${RTXT[$p]:-} $d/R.txt"
  fi
done
for aar in "${ALL[@]}"; do
  [ -n "${IS_MAIN[$aar]:-}" ] && continue
  d=$(unpack "$aar")
  classes_into "$d" "$T/test-classes"
done

APP_RES=(); [ -d "$SRC/res" ] && APP_RES=(-S "$SRC/res")
ASSETS=(); [ -d "$SRC/assets" ] && ASSETS=(-A "$SRC/assets")
rm -rf "$GEN"; mkdir -p "$GEN"
# the in-house libraries in src/main/java read their resources through an R of their own package
EXTRA_R=com.gardenor.util:com.gardenor.analytics:com.gardenor.cmp:com.bridano.sdkandroid
# app res first: in aapt the first -S wins; --auto-add-overlay lets later dirs add new resources.
# -J/-m: the app's R.java (all resources, final ids); --output-text-symbols: R.txt with every id
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$SRC/AndroidManifest.xml" -I "$FW" \
  "${APP_RES[@]}" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$GEN" --output-text-symbols "$A" --extra-packages "$EXTRA_R" \
  -F "$A/resources.ap_"

# R class of each AAR package: only the symbols its own R.txt lists, with the app's final values
# (what the Android Gradle plugin does; aapt's --extra-packages would copy the full R into each)
rm -f "$A/missing-symbols.txt"
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  out=$GEN/${p//.//}/R.java; mkdir -p "$(dirname "$out")"
  awk -v pkg="$p" -v missing="$A/missing-symbols.txt" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    { k = $2 " " $3; if (!(k in val)) { if (!miss[k]++) printf "%s: %s\n", pkg, k >> missing; next }
      if (seen[k]++) next
      t[$2] = t[$2] "    public static final " $1 " " $3 " = " val[k] ";\n" }
    END { printf "/* generated by android-prep.sh from R.txt */\npackage %s;\n\npublic final class R {\n", pkg
          for (ty in t) printf "  public static final class %s {\n%s  }\n", ty, t[ty]
          print "}" }' "$A/R.txt" ${RTXT[$p]} > "$out"
done

[ -s "$A/missing-symbols.txt" ] && echo "android-prep: $(wc -l < "$A/missing-symbols.txt") symbols named in AAR R.txt files are not in the app's resources (a library's code fails only if it uses one): $A/missing-symbols.txt"
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$SRC/AndroidManifest.xml" | head -1)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$SRC/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=$PKG
EOF
echo "android-prep: ${#MAIN[@]} AARs on the main class path, $(( ${#ALL[@]} - ${#MAIN[@]} )) test-only, R for $PKG + ${#PKGS[@]} AAR packages"

# R$*.java in src/main/java: decompiled id tables that clash with the generated R's nested classes
# (same binary names), so they compile on their own; each R$id value must be the generated one
RS=$(find "$B/src/main/java" -name 'R$*.java')
if [ -n "$RS" ]; then
  rm -rf "$A/r-tables"; mkdir -p "$A/r-tables"
  javac -nowarn -d "$A/r-tables" $RS
  for f in $(find "$B/src/main/java" -name 'R$id.java'); do
    sed -n 's/.*public static final int \([A-Za-z0-9_]*\) = \([0-9]*\);.*/id \1 \2/p' "$f" | while read -r t n v; do
      grep -q "^int $t $n $(printf '0x%08x' "$v")\$" "$A/R.txt" || { echo "android-prep: R.$t.$n is not $v (pin it in res/values/public.xml)" >&2; exit 1; }
    done
  done
fi
