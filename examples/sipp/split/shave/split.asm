; Example shave assembly source of the split filter.
