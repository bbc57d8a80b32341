#!/bin/sh
# Stand-in (written by the management server stand-in) for the installation's ${name}, which
# starts a visual tool: it reports that it ran, then runs the tool given.
echo "$(date '+%Y-%m-%d %H:%M:%S') ${name} $*" >> "${II_SYSTEM}/ingres/files/tools.log"
exec "$@"
