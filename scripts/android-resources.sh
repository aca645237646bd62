#!/usr/bin/env bash
# Build step run by Maven (generate-sources): opens the AARs that maven-dependency-plugin copied,
# merges their classes into one class folder, and runs Debian's aapt over the app's and the
# libraries' resources to write R.java for every package and the resource table Robolectric reads.
set -euo pipefail
OUT="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ ! -f "$OUT/classes/.done" ] || [ -n "$(find "$OUT/aars" -newer "$OUT/classes/.done" -name '*.aar')" ]; then
  rm -rf "$OUT/aar" "$OUT/classes" "$OUT/res"
  mkdir -p "$OUT/aar" "$OUT/classes" "$OUT/res"
  for aar in "$OUT"/aars/*.aar; do
    name="$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$OUT/aar/$name"
    for jar in "$OUT/aar/$name/classes.jar" "$OUT/aar/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$OUT/classes"; fi
    done
    if [ -d "$OUT/aar/$name/res" ] && [ -n "$(ls -A "$OUT/aar/$name/res")" ]; then
      cp -r "$OUT/aar/$name/res" "$OUT/res/$name"
      # aapt v1 refuses <id name="x"/> and the Android 12 attribute android:lStar.
      (grep -rlE '<id name=|android:lStar' "$OUT/res/$name" || true) | while read -r f; do
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"\/>/d' "$f"
      done
    fi
  done
  touch "$OUT/classes/.done"
fi

packages=()
res_args=(-S "$ROOT/src/main/res")
for dir in "$OUT"/aar/*/; do
  name="$(basename "$dir")"
  [ -d "$OUT/res/$name" ] && res_args+=(-S "$OUT/res/$name")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra="$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"

rm -rf "$OUT/r"
mkdir -p "$OUT/r" "$OUT/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$OUT/r" -F "$OUT/app.ap_" --extra-packages "$extra"

cat > "$OUT/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$OUT/app.ap_
android_custom_package=com.app.moodtv
EOF
