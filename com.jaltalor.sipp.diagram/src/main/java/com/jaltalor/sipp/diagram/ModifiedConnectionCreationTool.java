/*
 * Connection creation tool. Its no-argument form clears the default and disabled cursors; the
 * factory form keeps the inherited ones.
 */
package com.jaltalor.sipp.diagram;

import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.ConnectionCreationTool;

public class ModifiedConnectionCreationTool extends ConnectionCreationTool
{
    public ModifiedConnectionCreationTool()
    {
        super();

        setDefaultCursor(null);
        setDisabledCursor(null);
    }

    public ModifiedConnectionCreationTool(CreationFactory factory)
    {
        super(factory);
    }
}
