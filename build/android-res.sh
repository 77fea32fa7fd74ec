#!/usr/bin/env bash
# Resources without Gradle: unpacks the AARs that Maven copied, runs Debian's aapt on the app's and the
# libraries' res, and writes Robolectric's test_config.properties. Argument: the Maven build directory.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/classes" "$T/aar-x"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-x"
pkgs=()
for scope in main test; do
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar-x/$scope/$(basename "$aar" .aar)"
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
    [ $scope = main ] || continue
    if [ -d "$d/res" ]; then
      # aapt 1 fix-ups: API 30+ folders, format= on android: attrs, <id> tags, 30% dimens, forward ids
      find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's/(<attr [^>]*name="android:[^"]*")[^>]*format="[^"]*"/\1/; s/(<attr )format="[^"]*" (name="android:)/\1\2/' \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
      if [ -s "$d/R.txt" ]; then
        mkdir -p "$d/res/values"
        { echo '<resources>'; awk '$1=="int" && $2=="id" {print "<item type=\"id\" name=\"" $3 "\"/>"}' "$d/R.txt"; echo '</resources>'; } > "$d/res/values/aapt1-ids.xml"
      fi
    fi
    if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

res=(-S src/main/res)
for r in "$T"/aar-x/main/*/res; do [ -d "$r" ] && res+=(-S "$r"); done
extra=$(IFS=:; echo "com.digits.sdk.android:${pkgs[*]}")
rm -rf "$T/generated-sources/aapt"; mkdir -p "$T/generated-sources/aapt"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" "${res[@]}" "${assets[@]}" \
  -J "$T/generated-sources/aapt" --extra-packages "$extra" -F "$T/resources.ap_"
# javadoc makes R.java huge; strip it
find "$T/generated-sources/aapt" -name R.java -exec sed -i '/^ *\/\*\*/,/\*\//d' {} +

cp src/main/AndroidManifest.xml "$T/AndroidManifest.xml"
mkdir -p "$T/test-classes/com/android/tools"
abs=$(cd "$T" && pwd)
printf 'android_merged_manifest=%s/AndroidManifest.xml\nandroid_resource_apk=%s/resources.ap_\nandroid_custom_package=com.dravivio\n' \
  "$abs" "$abs" > "$T/test-classes/com/android/tools/test_config.properties"

# The sources kotlinc and javac compile: src/main/java less the excluded files (pom.xml), stubs/java and R
rm -rf "$T/sources"
excluded=",$(echo "${2:-}" | tr -d ' \t\n'),"
( cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' ) | while read -r f; do
  case "$excluded" in *",$f,"*) continue;; esac
  mkdir -p "$T/sources/$(dirname "$f")" && ln -s "$PWD/src/main/java/$f" "$T/sources/$f"
done
( cd stubs/java && find . -type f | sed 's#^\./##' ) | while read -r f; do
  mkdir -p "$T/sources/$(dirname "$f")" && ln -s "$PWD/stubs/java/$f" "$T/sources/$f"
done
( cd "$T/generated-sources/aapt" && find . -name R.java | sed 's#^\./##' ) | while read -r f; do
  mkdir -p "$T/sources/$(dirname "$f")" && ln -s "$abs/generated-sources/aapt/$f" "$T/sources/$f"
done
