#ifndef EXAMPLE_DMA_IO_H
#define EXAMPLE_DMA_IO_H

/* Example DMA filters, described in the SippParser format. */

/*{
filter({
    id: "dmaIn",
    name: "DMA In",
    description: "Reads the input image from DDR",
    group: "IO",
    type: "hw",
    symbol: "SIPP_DMA_ID",
    flags: "0x0",
    mandatoryInputs: "0",
    dataType: "UInt8",
    preserve: "",
    inputs: []
});
}*/

/*{
filter({
    id: "dmaOut",
    name: "DMA Out",
    description: "Writes the output image to DDR",
    group: "IO",
    type: "hw",
    symbol: "SIPP_DMA_ID",
    flags: "0x0",
    mandatoryInputs: "1",
    dataType: "UInt8",
    preserve: "imgSize, numPlanes, dataType",
    inputs: [ { name: "input", dataTypesOptions: ["UInt8", "UInt16"], kernelOptions: [[1, 1]] } ]
});
}*/

#endif
