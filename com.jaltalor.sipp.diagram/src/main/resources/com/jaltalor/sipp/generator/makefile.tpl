# Generated from «code.append(name)»: changes are overwritten on the next build.
# Filter sources, relative to the SIPP folder each filter was found under.

SIPP_PIPELINE_BINARY = «code.append(model.getBinary())»

«
metaFilters().forEach(function (meta) {
    var prefix = sippPathVariable(meta) + '/';
    emit('# ', meta.getName(), ' (', meta.getId(), ')');
    toArray(java.util.Arrays.asList(meta.getCSources())).forEach(function (source) {
        emit('SIPP_SHAVE_C_SOURCES += ', prefix, source);
    });
    toArray(java.util.Arrays.asList(meta.getAsmSources())).forEach(function (source) {
        emit('SIPP_SHAVE_ASM_SOURCES += ', prefix, source);
    });
    toArray(java.util.Arrays.asList(meta.getExternalAsmSources())).forEach(function (source) {
        emit('SIPP_SHAVE_ASM_SOURCES += ', prefix, String(source).trim());
    });
});
»
