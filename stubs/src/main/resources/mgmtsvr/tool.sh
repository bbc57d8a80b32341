#!/bin/sh
# Stand-in (written by the management server stand-in) for the installation program ${name}:
# the real program is a host program that is not rebuilt. It only reports that it ran.
echo "Stand-in for ${name} of installation ${II_INSTALLATION}: $*"
echo "$(date '+%Y-%m-%d %H:%M:%S') ${name} $*" >> "${II_SYSTEM}/ingres/files/tools.log"
sleep 3
