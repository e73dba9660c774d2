#!/usr/bin/env bash
# Unpacks the AARs onto the class path, links the app's resources with Debian's aapt into R and
# target/resources.ap_, and writes Robolectric's test_config.properties.
# Run by Maven in generate-sources (pom.xml); RJAVA=<dir> links into that folder only (quick checks).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PKG=com.telmelio.timers4meplus
# Packages whose R the first commit holds in src/main/java.
OWN_R="androidx.cardview androidx.recyclerview"

mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/merged-assets"
res_args=() ; pkgs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ] && [ -z "${RJAVA:-}" ]; then unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' \
      'com/codetroopers/betterpickers/calendardatepicker/*'; fi  # stubs/ has an androidx one
    if [ -d "$dir/res" ]; then
      # aapt 1 reads neither <id name=".."/> in values nor android:lStar.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
      find "$dir/res" -name '*.xml' -exec sed -i '/android:lStar/d' {} +
      # The app's views read BetterPickersDialogFragment by index, in the order of res/values/attrs.xml.
      sed -i 's#<declare-styleable name="BetterPickersDialogFragment">.*</declare-styleable>##' "$dir/res/values/values.xml" 2>/dev/null || true
    fi
    touch "$dir/.done"
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/merged-assets/"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    res_args+=(-S "$dir/res")
    case " $OWN_R " in *" $p "*) ;; *) pkgs+=("$p");; esac
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/merged-assets/"

out=${RJAVA:-$T/generated-sources/r}
mkdir -p "$out"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
if [ -n "${RJAVA:-}" ]; then apk=(-F "$out/resources.ap_"); else apk=(-F "$T/resources.ap_" -A "$T/merged-assets"); fi
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I "$FRAMEWORK" -J "$out" "${apk[@]}"
[ -z "${RJAVA:-}" ] || exit 0

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/merged-assets
android_custom_package=$PKG
PROPS
