/* Generated from «code.append(name)»: changes are overwritten on the next build. */
#include <string.h>
#include "«code.append(baseName())».h"
«
var included = {};
metaFilters().forEach(function (meta) {
    var header = String(meta.getHeader());
    if (header != '' && !included[header]) {
        included[header] = true;
        emit('#include "', header, '"');
    }
});
»
SippPipeline *«code.append(pipelineName())»;
«filters().forEach(function (filter) { emit('SippFilter *', filter.getName(), ';'); })»
void «code.append(buildFunctionName())»(void)
{
    /* Myriad target «code.append(targetName())» */
    «code.append(pipelineName())» = sippCreatePipeline(«code.append(model.getShaveFirst())», «code.append(model.getShaveLast())», SIPP_MBIN(«code.append(model.getBinary())»));

    /* Filters */
«
filters().forEach(function (filter) {
    var meta = filter.getMeta();
    var parameters = meta.getStructure() != '' ? 'sizeof(' + meta.getStructure() + ')' : '0';
    emit('    ', filter.getName(), ' = sippCreateFilter(', pipelineName(), ', ', filter.getFlags(), ', ',
         filter.getOutW(), ', ', filter.getOutH(), ', N_PL(', filter.getNumPl(0), '), SZ(',
         filter.getDataType(0), '), ', parameters, ', ', filterSymbol(filter), ', "', filter.getName(), '");');
    for (var i = 1; i < filter.getNumberOfOutputBuffers(); i++)
        emit('    sippFilterAddOBuf(', filter.getName(), ', N_PL(', filter.getNumPl(i), '), SZ(',
             filter.getDataType(i), '));');
});
»
    /* Links, each target's inputs in index order */
«
filters().forEach(function (target) {
    toArray(target.getOrderedTargetConnections()).forEach(function (connection) {
        var source = connection.getSource();
        var kernel = kernelSize(connection);
        emit('    sippLinkFilter(', target.getName(), ', ', source.getName(), ', ', kernel.w, ', ', kernel.h,
             '); /* ', source.getName(), ' output ', connection.getOutputIndex(), ' -> ', target.getName(),
             ' input ', connection.getInputIndex(), ' */');
        if (connection.getOutputIndex() > 0)
            emit('    sippLinkFilterSetOBuf(', target.getName(), ', ', source.getName(), ', ',
                 connection.getOutputIndex(), ');');
    });
});
»
    /* Filter parameters */
«
filters().forEach(function (filter) {
    var meta = filter.getMeta();
    if (meta.getStructure() == '')
        return;
    toArray(filter.getAttributes()).forEach(function (attribute) {
        var attributeMeta = meta.getAttribute(attribute.getId());
        var field = '((' + meta.getStructure() + ' *)' + filter.getName() + '->params)->' + attribute.getId();
        var value = String(attribute.getValue()).trim();
        if (!attributeMeta.isEditable()) {
            emit('    /* ', filter.getName(), '.', attribute.getId(), ' is set in the user source */');
        } else if (attributeMeta.isArray() && value.indexOf(',') >= 0) {
            var values = filter.getName() + '_' + attribute.getId();
            emit('    {');
            emit('        static ', attributeMeta.getType(), ' ', values, '[', attributeMeta.getLength(), '] = {', value, '};');
            if (attributeMeta.isGenerate())
                emit('        ', field, ' = ', values, ';');
            else
                emit('        memcpy(', field, ', ', values, ', sizeof(', values, '));');
            emit('    }');
        } else {
            emit('    ', field, ' = ', value, ';');
        }
    });
});
»}
