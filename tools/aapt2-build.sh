#!/usr/bin/env bash
# Android resources for the Maven build (antrun, generate-sources). Env: BASEDIR TARGET EXTRA_PACKAGES FRAMEWORK_RES [AAPT2]
set -euo pipefail
AAPT2=${AAPT2:-aapt2}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT2" >/dev/null && [ -f "$FRAMEWORK_RES" ] \
  || { echo "aapt2 or $FRAMEWORK_RES missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
main=$BASEDIR/src/main; manifest=$main/AndroidManifest.xml; out=$TARGET/aapt; gen=$TARGET/generated-sources/r
mkdir -p "$out/compiled" "$gen" "$TARGET/aar" "$TARGET/aar-test"
pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
explode() {  # 0. dependency-plugin can't unpack .aar; redo only when the .aar is newer
  local f d
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$2/$(basename "$f" .aar)
    if [ ! -f "$d/.exploded" ] || [ "$f" -nt "$d/.exploded" ]; then
      rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
      if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -ac 'android/support/v[47]/view\|android/support/annotation' >/dev/null; then
        # built against the old support library: rewrite to AndroidX (tools/Jetify.java)
        java -cp "$JETIFIER_CP" "$BASEDIR/tools/Jetify.java" "$d/classes.jar" "$d/classes-jetified.jar" \
          && mv "$d/classes-jetified.jar" "$d/classes.jar"
      fi
      touch "$d/.exploded"
    fi
  done
}
explode "$TARGET/aar-files" "$TARGET/aar"; explode "$TARGET/aar-test-files" "$TARGET/aar-test"
compile_res() {  # 1. one zip per resource set, recompiled only when its res/ changed
  if [ ! -f "$2" ] || [ -n "$(find "$1" -newer "$2" -print -quit)" ]; then
    rm -f "$2" && "$AAPT2" compile --dir "$1" -o "$2"
  fi
}
overlays=() assets=() pkgs=()
for d in "$TARGET"/aar/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    compile_res "$d/res" "$out/compiled/$(basename "$d").zip"
    overlays+=(-R "$out/compiled/$(basename "$d").zip"); pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
  elif [ -s "$d/R.txt" ]; then pkgs+=("$(pkg_of "$d/AndroidManifest.xml")"); fi   # bytecode uses its R
done
if [ -d "$main/res" ]; then   # app resources: last overlay, so they win
  compile_res "$main/res" "$out/compiled/app.zip"; overlays+=(-R "$out/compiled/app.zip"); fi
if [ -d "$main/assets" ]; then assets+=(-A "$main/assets"); fi
ids=()                        # optional: pin ids, lines "pkg:type/name = 0x7f......"
if [ -f "$main/stable-ids.txt" ]; then ids=(--stable-ids "$main/stable-ids.txt"); fi
extra=$( { printf '%s\n' "${pkgs[@]}"; tr ':' '\n' <<<"${EXTRA_PACKAGES:-}"; } \
  | { grep -v -x -F -e "$(pkg_of "$manifest")" -e '' || true; } | sort -u | paste -sd: -)
apk=$out/resources.ap_        # 2. link; skipped if nothing changed, so R.java stays and javac stays incremental
args="$extra ${ids[*]} ${assets[*]} ${overlays[*]}"
if [ -f "$apk" ] && [ "$(cat "$out/link.args" 2>/dev/null)" = "$args" ] && [ -z "$(find "$manifest" \
     "$out/compiled" "$main/assets" "$main/stable-ids.txt" -newer "$apk" -print -quit 2>/dev/null)" ]; then exit 0; fi
rm -rf "$gen" && mkdir -p "$gen"
"$AAPT2" link -o "$apk" -I "$FRAMEWORK_RES" --manifest "$manifest" --auto-add-overlay \
  --java "$gen" --extra-packages "$extra" "${ids[@]}" "${assets[@]}" "${overlays[@]}"
find "$gen" -name R.java -print0 | xargs -0 perl -0pi -e 's#/\*\*.*?\*/\s*##gs'   # drop javadoc: 5x smaller
printf '%s' "$args" >"$out/link.args"
echo "aapt2: linked $((${#overlays[@]} / 2)) resource sets, R classes for $(pkg_of "$manifest"):$extra"
