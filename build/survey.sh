#!/usr/bin/env bash
# Rewrites the list of sources that do not compile yet in pom.xml: starts from every source,
# compiles, and adds the files that fail until the rest compiles. Prints the list's length.
# Usage: build/survey.sh [project dir]     (needs the Maven dependencies in the local repository)
set -uo pipefail
cd "${1:-.}" || exit 1
list=$(mktemp) log=$(mktemp) errors=target/survey-errors.log
mkdir -p target && : >"$errors"   # each round's compiler errors, to see why a file is left out
write_list() {
  python3 - "$list" <<'PY'
import re, sys
files = sorted(set(l.strip() for l in open(sys.argv[1]) if l.strip()))
body = ''.join('            <exclude>%s</exclude>\n' % f for f in files)
s = open('pom.xml').read()
s = re.sub(r'(<!-- BEGIN sources that do not compile yet -->\n).*?( *<!-- END)',
           lambda m: m.group(1) + body + m.group(2), s, flags=re.S)
open('pom.xml', 'w').write(s)
PY
}
for round in $(seq 1 30); do
  write_list
  rm -rf target/classes   # no stale classes of sources now left out
  if mvn -q -o compile >"$log" 2>&1; then
    echo "$(sort -u "$list" | wc -l) sources left out"; rm -f "$list" "$log"; exit 0
  fi
  bad=$(grep -oE '(src/main/java|stubs|target/kotlin-src)/[^:[]+\.(java|kt)' "$log" |
        sed -E 's#^(src/main/java|stubs|target/kotlin-src)/##' | sort -u)
  if [[ -z $bad ]]; then cat "$log"; exit 1; fi
  echo "$bad" >>"$list"
  grep -E 'ERROR|error:' "$log" >>"$errors"
done
exit 1
