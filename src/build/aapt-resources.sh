#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs
# to target/aar/main (compile+runtime scope) and target/aar/test (test-only, e.g. androidx.test:monitor).
#  1. unpacks every AAR;
#  2. rewrites the <id name=".."/> shorthand in their values files to <item type="id" .../> (aapt v1 lacks it);
#  3. compiles the app's res/ plus every AAR's res/ with aapt v1 against the Android 10 framework-res.apk
#     into target/robolectric/resources.ap_ (read by Robolectric, see test_config.properties) and writes
#     the R.java of every AAR's package to target/generated-sources/aapt-r (the app's own R is
#     hand-written, so aapt's R for the app package is deleted);
#  4. extracts the AARs' classes.jar (and libs/*.jar) into target/classes (main) / target/test-classes (test).
# args: aapt framework-res.apk AndroidManifest.xml app-package res-dir build-dir [extra-app-packages]
#   extra-app-packages: colon-separated packages of the app's own code that read the app's resources
#   through an R of their own that aapt writes (it is not hand-written)
set -euo pipefail
aapt=$1 fw=$2 manifest_src=$3 app=$4 res=$5 out=$6 own=${7:-}
gen=$out/generated-sources/aapt-r
rob=$out/robolectric
pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

rm -rf "$gen" "$out/aar/unpacked" && mkdir -p "$gen" "$rob" "$out/classes" "$out/test-classes"

# 1. unpack
for scope in main test; do
  for a in "$out/aar/$scope"/*.aar; do
    [ -e "$a" ] || continue
    d="$out/aar/unpacked/$scope/$(basename "$a" .aar)"
    mkdir -p "$d" && (cd "$d" && jar xf "$a")
  done
done

# 2. aapt v1 has no <id> tag
find "$out/aar/unpacked/main" -path '*/res/values*/*.xml' -exec \
  sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +

# 3. resources: app first (it wins), then the libraries as overlays
manifest=$rob/AndroidManifest.xml   # aapt v1 needs package="..." in the manifest: add it if missing
if [ -n "$(pkg_of "$manifest_src")" ]; then cp "$manifest_src" "$manifest"
else sed "0,/<manifest/s//<manifest package=\"$app\"/" "$manifest_src" > "$manifest"; fi
res_args=(-S "$res")
pkgs=()
for d in "$out/aar/unpacked/main"/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  p=$(pkg_of "$d/AndroidManifest.xml"); if [ -n "$p" ] && [ "$p" != "$app" ]; then pkgs+=("$p"); fi
done
if [ -n "$own" ]; then IFS=: read -r -a more <<< "$own"; pkgs+=("${more[@]}"); fi
"$aapt" package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" -I "$fw" \
  -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$rob/resources.ap_"
rm -f "$gen/${app//.//}/R.java"

# 4. AAR classes onto the class path
for scope in main test; do
  if [ $scope = main ]; then dest=$out/classes; else dest=$out/test-classes; fi
  for j in "$out/aar/unpacked/$scope"/*/classes.jar "$out/aar/unpacked/$scope"/*/libs/*.jar; do
    [ -e "$j" ] || continue
    (cd "$dest" && jar xf "$j")
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
done
