#ifndef EXAMPLE_SPLIT_H
#define EXAMPLE_SPLIT_H

/// @sf_definition split Split
/// @sf_description Writes the input to an 8-bit and a 16-bit output buffer
/// @sf_group SIPP_Arithmetic_Filters
/// @sf_type sw
/// @sf_function svuSplit
/// @sf_inputs name: input; datatypes: UInt8; kernels: 1x1
/// @sf_outputbufs datatypes: UInt8; preserve: imgSize, numPlanes
/// - datatypes: UInt16; preserve: imgSize

void svuSplit(void *fptr);

#endif
