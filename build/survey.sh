#!/usr/bin/env bash
# Rewrites the lists of sources and tests that do not compile yet in pom.xml: starts from every
# file, compiles, and adds the files that fail until the rest compiles. Prints the lists' lengths.
# Usage: build/survey.sh [project dir]     (needs the Maven dependencies in the local repository)
set -uo pipefail
cd "${1:-.}" || exit 1
list=$(mktemp) log=$(mktemp) errors=target/survey-errors.log
mkdir -p target && : >"$errors"   # each round's compiler errors, to see why a file is left out
write_list() {  # $1: sources or tests
  python3 - "$list" "$1" <<'PY'
import re, sys
files = sorted(set(l.strip() for l in open(sys.argv[1]) if l.strip()))
body = ''.join('            <%s>%s</%s>\n' % (t, f, t) for f in files
               for t in ['testExclude' if sys.argv[2] == 'tests' else 'exclude'])
s = open('pom.xml').read()
s = re.sub(r'(<!-- BEGIN %s that do not compile yet -->\n).*?( *<!-- END)' % sys.argv[2],
           lambda m: m.group(1) + body + m.group(2), s, flags=re.S)
open('pom.xml', 'w').write(s)
PY
}
survey() {  # $1: sources or tests, $2: maven phase, $3: source roots
  : >"$list"
  for round in $(seq 1 30); do
    write_list "$1"
    rm -rf target/classes target/test-classes   # no stale classes of files now left out
    if mvn -q -o "$2" >"$log" 2>&1; then
      echo "$(sort -u "$list" | wc -l) $1 left out"; return 0
    fi
    bad=$(grep -oE "($3)/[^:[]+\.(java|kt)" "$log" | sed -E "s#^($3)/##" | sort -u)
    if [[ -z $bad ]]; then cat "$log"; return 1; fi
    echo "$bad" >>"$list"
    grep -E 'ERROR|error:' "$log" >>"$errors"
  done
  return 1
}
survey sources compile 'src/main/java|stubs|target/kotlin-src' &&
  survey tests test-compile 'src/test/java'
status=$?
rm -f "$list" "$log"
exit $status
