/* Generated from «code.append(name)»: changes are overwritten on the next build. */
#ifndef «code.append(guardName())»
#define «code.append(guardName())»

#include <sipp.h>
«userIncludes().forEach(function (include) { emit('#include "', include, '"'); })»
/* Pipeline of «code.append(name)», Myriad target «code.append(targetName())» */
extern SippPipeline *«code.append(pipelineName())»;

«filters().forEach(function (filter) { emit('extern SippFilter *', filter.getName(), ';'); })»
/* Creates the pipeline, its filters and their links. */
void «code.append(buildFunctionName())»(void);

#endif /* «code.append(guardName())» */
