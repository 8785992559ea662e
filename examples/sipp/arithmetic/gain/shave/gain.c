/* Example shave source of the gain filter. */
#include "../gain.h"
