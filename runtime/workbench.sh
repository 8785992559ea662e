#!/usr/bin/env bash
# Starts the Eclipse IDE workbench assembled by `mvn package` (runtime/target/eclipse) with the
# SIPP plug-ins, on the workspace folder given.
#   runtime/workbench.sh WORKSPACE          start the workbench (needs a display)
#   runtime/workbench.sh --test WORKSPACE   run the in-workbench tests, print "N passed, N failed"
#                                           and exit non-zero unless all passed
set -uo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
eclipse="$here/target/eclipse"
test=""
if [ "${1:-}" = "--test" ]; then test=1; shift; fi
workspace="${1:?usage: workbench.sh [--test] WORKSPACE}"
launcher=$(ls "$eclipse"/plugins/org.eclipse.equinox.launcher_*.jar 2>/dev/null | head -1)
[ -n "$launcher" ] || { echo "No workbench in $eclipse: run mvn -B package -DskipTests first" >&2; exit 2; }
mkdir -p "$workspace"
args=(-jar "$launcher" -configuration "$eclipse/configuration" -data "$(cd "$workspace" && pwd)" -consoleLog -nosplash -clean)

if [ -z "$test" ]; then
    exec java "${args[@]}"
fi

log="$workspace/test-run.log"
timeout 1200 java -Dsipp.tests=run "${args[@]}" 2>&1 | tee "$log"
summary=$(grep -E '^[0-9]+ passed, [0-9]+ failed$' "$log" | tail -1)
[ -n "$summary" ] || { echo "The in-workbench tests did not report" >&2; exit 1; }
[[ "$summary" == *", 0 failed" ]]
