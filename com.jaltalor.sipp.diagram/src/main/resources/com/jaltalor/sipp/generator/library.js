// Helpers shared by source.tpl, header.tpl and makefile.tpl. Every script sees name (the .sipp
// file name), model (the pipeline Model) and code (the StringBuilder the output goes to).

// Appends its arguments and ends the line.
function emit() {
    for (var i = 0; i < arguments.length; i++)
        code.append(String(arguments[i]));
    code.append('\n');
}

function toArray(list) {
    var array = [];
    for (var i = 0; i < list.size(); i++)
        array.push(list.get(i));
    return array;
}

// The .sipp file name without its extension: "pipe.sipp" gives "pipe".
function baseName() {
    return String(name).replace(/\.sipp$/, '');
}

function cIdentifier(text) {
    return String(text).replace(/[^A-Za-z0-9_]/g, '_');
}

function guardName() {
    return cIdentifier(baseName()).toUpperCase() + '_H';
}

function pipelineName() {
    return 'pl_' + cIdentifier(baseName());
}

function buildFunctionName() {
    return 'build_' + cIdentifier(baseName());
}

function targetName() {
    return model.convertMyriadTarget(model.getMyriadTarget());
}

// Sources first: a filter comes before every filter it feeds.
function filters() {
    return toArray(model.getOrderedFilters());
}

// Each MetaFilter once, in the order its first instance appears.
function metaFilters() {
    var seen = {};
    var metas = [];
    filters().forEach(function (filter) {
        var meta = filter.getMeta();
        if (!seen[meta.getId()]) {
            seen[meta.getId()] = true;
            metas.push(meta);
        }
    });
    return metas;
}

// The user includes of the model, a comma-separated list.
function userIncludes() {
    return String(model.getIncludes()).split(',').map(function (s) {
        return s.trim();
    }).filter(function (s) {
        return s.length > 0;
    });
}

// A hardware filter is named by its ID, a software one by its shave entry point.
function filterSymbol(filter) {
    return filter.getMeta().isHw() ? filter.getSymbol() : 'SVU_SYM(' + filter.getSymbol() + ')';
}

// "5x3" gives {w: "5", h: "3"}.
function kernelSize(connection) {
    var parts = String(connection.getKernel()).split('x');
    return { w: parts[0].trim(), h: parts.length > 1 ? parts[1].trim() : parts[0].trim() };
}

// The make variable of the SIPP folder a filter was found under.
function sippPathVariable(meta) {
    return '$(SIPP_PATH' + meta.getSourceIndex() + ')';
}
