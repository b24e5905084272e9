#!/usr/bin/env bash
# Builds the app's R classes and resource apk.
# Unpack AARs copied by maven-dependency-plugin, explode their classes.jar into
# target/classes (main) / target/test-classes (test-only AARs), then compile
# app res/ + every AAR's res/ with Debian's aapt (v1).
# Usage: aapt.sh <basedir> <builddir> <app package> <java.home>
set -euo pipefail
BASE="$1"; OUT="$2"; APP_PKG="$3"; JHOME="${4:-}"
AAPT="${AAPT:-aapt}"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # extract <zip> <destdir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else local j="${JHOME:+$JHOME/bin/}jar"; ( cd "$2" && "$j" xf "$1" ); fi
}

explode() { # explode <dir with *.aar> <unpack dir> <class output dir>
  local src="$1" dst="$2" classes="$3"
  [ -d "$src" ] || return 0
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    local d="$dst/$(basename "$f" .aar)"
    if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
      rm -rf "$d"; extract "$f" "$d"
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] || continue
        rm -rf "$d/.x"; extract "$j" "$d/.x"; find "$d/.x" -path "*/META-INF/*" -type f ! -name "*.kotlin_module" -delete   # Kotlin finds top-level functions through .kotlin_module
        mkdir -p "$classes"; cp -r "$d/.x/." "$classes/"; rm -rf "$d/.x"
      done
      touch "$d/.done"
    fi
  done
}

explode "$OUT/aar-files"      "$OUT/aars"      "$OUT/classes"
explode "$OUT/test-aar-files" "$OUT/test-aars" "$OUT/test-classes"

RDIR="$OUT/generated-sources/r"
rm -rf "$RDIR"; mkdir -p "$RDIR"
args=(-S "$BASE/src/main/res")   # first -S wins: app resources override libraries
pkgs=()
for d in $(ls -d "$OUT"/aars/*/ 2>/dev/null | sort); do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "${d%/}/res")
  [ -n "$pkg" ] && pkgs+=("$pkg")   # library code references <pkg>.R at runtime
done
pkgs+=(vc.xiayu.xandroid com.ali.alilib)   # the app's other R packages
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${args[@]}" \
  "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$RDIR" \
  --custom-package "$APP_PKG" \
  --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null
mkdir -p "$OUT/generated-test-resources/com/android/tools"
cat > "$OUT/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
