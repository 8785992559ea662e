# Myriad header, put on top of a Makefile that does not define MV_BUILD_CONFIG.
MV_BUILD_CONFIG ?= Release
MV_MVDBG_GEN ?= 2
