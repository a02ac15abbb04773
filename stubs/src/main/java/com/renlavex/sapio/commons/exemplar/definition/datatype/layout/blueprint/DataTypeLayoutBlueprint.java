// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.definition.datatype.layout.blueprint;

import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A plan of a data type layout: tabs holding forms holding field positions, written as
 * plan().beginTab().beginForm().beginPosition(field).endPosition().endForm().endTab().constructLayout().
 * Tabs and forms are numbered in the order they are begun; each field takes a full row of its form.
 */
public final class DataTypeLayoutBlueprint {

    private static final String LAYOUT_NAME = "Default Layout";
    private static final int FORM_COLUMNS = 4;

    private final List<TabBlueprint> tabs = new ArrayList<>();

    private DataTypeLayoutBlueprint() {
    }

    public static DataTypeLayoutBlueprint plan() {
        return new DataTypeLayoutBlueprint();
    }

    public TabBlueprint beginTab() {
        TabBlueprint tab = new TabBlueprint(this, "Tab " + (tabs.size() + 1));
        tabs.add(tab);
        return tab;
    }

    public DataTypeLayout constructLayout() {
        DataTypeLayout layout = new DataTypeLayout(LAYOUT_NAME, LAYOUT_NAME, "");
        for (TabBlueprint tabPlan : tabs) {
            DataTypeTabDefinition tab = new DataTypeTabDefinition(tabPlan.name, tabPlan.name);
            for (int i = 0; i < tabPlan.forms.size(); i++) {
                FormBlueprint formPlan = tabPlan.forms.get(i);
                DataFormComponent form = new DataFormComponent(formPlan.name, formPlan.name);
                List<FieldDefinitionPosition> positions = new ArrayList<>();
                for (int order = 0; order < formPlan.fields.size(); order++) {
                    positions.add(FieldDefinitionPosition.builder()
                            .dataFieldName(formPlan.fields.get(order).getDataFieldName())
                            .formColumn(0)
                            .formColumnSpan(FORM_COLUMNS)
                            .order(order)
                            .build());
                }
                form.setFieldDefinitionPositionList(positions);
                form.setOrder(i);
                tab.setDataTypeLayoutComponent(form);
            }
            layout.setDataTypeTabDefinition(tab);
        }
        return layout;
    }

    public static final class TabBlueprint {
        private final DataTypeLayoutBlueprint plan;
        private final String name;
        private final List<FormBlueprint> forms = new ArrayList<>();

        private TabBlueprint(DataTypeLayoutBlueprint plan, String name) {
            this.plan = plan;
            this.name = name;
        }

        public FormBlueprint beginForm() {
            FormBlueprint form = new FormBlueprint(this, name + " Form " + (forms.size() + 1));
            forms.add(form);
            return form;
        }

        public DataTypeLayoutBlueprint endTab() {
            return plan;
        }
    }

    public static final class FormBlueprint {
        private final TabBlueprint tab;
        private final String name;
        private final List<VeloxFieldDefinition<?>> fields = new ArrayList<>();

        private FormBlueprint(TabBlueprint tab, String name) {
            this.tab = tab;
            this.name = name;
        }

        public PositionBlueprint beginPosition(VeloxFieldDefinition<?> field) {
            fields.add(field);
            return new PositionBlueprint(this);
        }

        public TabBlueprint endForm() {
            return tab;
        }
    }

    public static final class PositionBlueprint {
        private final FormBlueprint form;

        private PositionBlueprint(FormBlueprint form) {
            this.form = form;
        }

        public FormBlueprint endPosition() {
            return form;
        }
    }
}
