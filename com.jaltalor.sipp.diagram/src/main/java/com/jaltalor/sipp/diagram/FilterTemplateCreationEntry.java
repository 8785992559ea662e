/*
 * Palette entry for a filter template that also acts as a property source. It shows the MetaFilter
 * given as template as five text properties in the Basics category. getPropertyDescriptors
 * declares the property ids, and getPropertyValue maps each id to a MetaFilter getter. Resetting
 * or setting any property throws, so the entry cannot change the filter.
 */
package com.jaltalor.sipp.diagram;

import com.jaltalor.sipp.diagram.model.meta.MetaAttribute;
import com.jaltalor.sipp.diagram.model.meta.MetaFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public class FilterTemplateCreationEntry extends CombinedTemplateCreationEntry
        implements IPropertySource {

    public FilterTemplateCreationEntry(String label,
            String shortDesc, MetaFilter template,
            CreationFactory factory, ImageDescriptor iconSmall,
            ImageDescriptor iconLarge) throws ClassNotFoundException {
        super(label, shortDesc, template, factory, iconSmall, iconLarge);
        // Keeps the template typed as MetaFilter for the property getters.
        metaFilter = template;
    }

    private MetaFilter getMetaFilter() {
        return metaFilter;
    }

    @Override
    public Object getEditableValue() {
        return this;
    }

    @Override
    public IPropertyDescriptor[] getPropertyDescriptors() {
        List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
        // These ids must match the branches in getPropertyValue; an id with no matching branch
        // reads as an empty string.
        Collections.addAll(descriptors, new IPropertyDescriptor[] {
                MetaAttribute.textDescriptor("type", "Filter name", true, "Basics",
                        "Name of the filter."),
                MetaAttribute.textDescriptor("description", "Description", true, "Basics",
                        "Description of the filter."),
                MetaAttribute.textDescriptor("group", "Group", true, "Basics",
                        "Name of the group the filter belongs to."),
                MetaAttribute.textDescriptor("myriadTarget", "Myriad target", true, "Basics",
                        "Myriad target."),
                MetaAttribute.textDescriptor("filterPath", "Source path", true, "Basics",
                        "Path of the filter source location relative to the SIPP_PATH_x.")
        });

        return descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
    }

    @Override
    public Object getPropertyValue(Object propertyId) {
        // A null description becomes "", and a null Myriad target becomes "Generic". Name and
        // group are returned as they are, and any unknown id yields "".
        if ("type".equals(propertyId)) {
            return getMetaFilter().getName();
        } else if ("description".equals(propertyId)) {
            return getMetaFilter().getDescription() != null
                    ? getMetaFilter().getDescription() : "";
        } else if ("group".equals(propertyId)) {
            return getMetaFilter().getGroup();
        } else if ("myriadTarget".equals(propertyId)) {
            return getMetaFilter().getMyriadTarget() != null
                    ? getMetaFilter().getMyriadTarget() : "Generic";
        } else if ("filterPath".equals(propertyId)) {
            // The "filterPath" property is backed by the filter's header value.
            return getMetaFilter().getHeader();
        }
        return "";
    }

    @Override
    public boolean isPropertySet(Object id) {
        // Reports every property as not set, whatever its value.
        return false;
    }

    @Override
    public void resetPropertyValue(Object id) {
        throw new UnsupportedOperationException(
                "Filter class properties can not be modified");
    }

    @Override
    public void setPropertyValue(Object id, Object value) {
        // Every write throws, which keeps the entry read-only.
        throw new UnsupportedOperationException(
                "Filter class properties can not be modified");
    }

    private MetaFilter metaFilter;
}
