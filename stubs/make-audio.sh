#!/bin/bash
# Makes the stand-in content server's word audio (committed under stubs/audio): for each word of stubs/data/content.txt,
# audio/<first letter upper-cased>/<word lower-cased>.zip holding <word>.mp3, a 0.3 s tone, encrypted (zip -P, legacy
# zip encryption) with the password the app's archive readers use. Words that have their archive already are skipped.
set -euo pipefail
cd "$(dirname "$0")"
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
grep '^word|' data/content.txt | cut -d'|' -f3 | while IFS= read -r word; do
  name=${word,,}
  first=${name:0:1}
  dir=audio/${first^^}
  [ -f "$dir/$name.zip" ] && continue
  mkdir -p "$dir"
  ffmpeg -nostdin -loglevel error -f lavfi -i "sine=frequency=440:duration=0.3" -ac 1 -b:a 32k "$tmp/$name.mp3"
  (cd "$tmp" && zip -q -P 'irender~!@#$%' "$name.zip" "$name.mp3")
  mv "$tmp/$name.zip" "$dir/"
done
