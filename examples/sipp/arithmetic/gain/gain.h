#ifndef EXAMPLE_GAIN_H
#define EXAMPLE_GAIN_H

/// @sf_definition gain Gain
/// @sf_description Multiplies each pixel by numerator / 2^shift
/// @sf_group SIPP_Arithmetic_Filters
/// @sf_outdatatype UInt8
/// @sf_preserve imgSize, numPlanes, dataType
/// @sf_inputs name: input; datatypes: UInt8; kernels: 1x1, 3x3
/// @{
typedef struct
{
    /// @sf_pfdesc multiplier applied to each pixel
    /// @sf_pfdefvalue 3
    UInt8 numerator;
    /// @sf_pfdesc right shift applied after the multiplication
    /// @sf_pfdefvalue 1
    UInt8 shift;
    /// @sf_pfdesc per-channel offsets
    /// @sf_pfdefvalue 0,0,0
    UInt8 offsets[3];
} GainParam;

void SVU_SYM(svuGain)(SippFilter *fptr);
/// @}

#endif
