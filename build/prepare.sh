#!/usr/bin/env bash
# Build step run by pom.xml (antrun, generate-sources): puts the unpacked AARs' classes on the
# classpath, generates tv.belsario.R and the libraries' R classes with aapt, writes the
# resource apk and Robolectric's test_config.properties, and copies the Kotlin sources that
# the pom's exclude list lets in.
# Usage: prepare.sh <project dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/kotlin-src"

res=() pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar) dir=$aars/$name/
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
    # Debian's aapt reads ids only as <item type="id">
    [[ -d $dir/res ]] && find "$dir/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
  fi
  if [[ -f $dir/classes.jar ]]; then
    # test-only AARs go to the test classpath
    out=$target/classes; [[ $name == monitor* || $name == espresso* ]] && out=$target/test-classes
    (cd "$out" && unzip -qo "$dir/classes.jar" -x "META-INF/*" 2>/dev/null || true)
  fi
  if [[ -d $dir/res && -n $(ls -A "$dir/res") ]]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=tv.belsario
PROPS

# Kotlin: the .kt files that are not on the pom's exclude list
excluded=$(sed -n '/BEGIN sources that do not compile yet/,/END sources/s|.*<exclude>\(.*\.kt\)</exclude>.*|\1|p' "$base/pom.xml")
rm -rf "$target/kotlin-src" && mkdir -p "$target/kotlin-src"
(cd "$base/src/main/java" && find . -name '*.kt' | sed 's|^\./||') | while read -r kt; do
  grep -qxF "$kt" <<<"$excluded" && continue
  mkdir -p "$target/kotlin-src/$(dirname "$kt")"
  cp "$base/src/main/java/$kt" "$target/kotlin-src/$kt"
done
