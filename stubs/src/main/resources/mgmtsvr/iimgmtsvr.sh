#!/bin/sh
# Stand-in (written by the management server stand-in) for the installation's management server
# ${name}, a host program that is not rebuilt: it starts the stand-in management server for this
# installation, with the Java and class path of the stand-in that wrote it.
exec "${java}" -cp "${classpath}" mgmtsvr.ManagementServer "II_SYSTEM=${II_SYSTEM}" \
	"II_INSTALLATION=${II_INSTALLATION}" "II_INSTALL_TYPE=${II_INSTALL_TYPE}" >/dev/null 2>&1
