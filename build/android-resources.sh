#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AAR dependencies that
# maven-dependency-plugin copied into target/aars, puts their classes on the class
# paths, links all resources with Debian's aapt and writes the R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/unpacked" "$T/generated-sources/r" "$T/merged-assets"

res_dirs=()
packages=()
for kind in main test; do
  [ -d "$T/aars/$kind" ] || continue
  out="$T/classes"; [ "$kind" = test ] && out="$T/test-classes"
  while IFS= read -r aar; do
    dir="$T/unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      # Their classes go on the compile and test class paths.
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$out"
      done
      if [ -d "$dir/res" ]; then
        # aapt 1 does not read three forms these libraries use: <id/>, formats on
        # android: attributes in styleables, and ids used before they are declared.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
          -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
        if [ -f "$dir/R.txt" ]; then
          # Material's layouts name ids before they are declared: declare them all.
          mkdir -p "$dir/res/values"
          { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
            awk '$2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' "$dir/R.txt"
            echo '</resources>'; } > "$dir/res/values/zz_declared_ids.xml"
        fi
      fi
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/merged-assets/"
    if [ "$kind" = main ] && [ -d "$dir/res" ]; then
      res_dirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done < <(find "$T/aars/$kind" -name '*.aar' | sort)
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/merged-assets/"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I "$FRAMEWORK" -A "$T/merged-assets" -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"
