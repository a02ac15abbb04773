// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import com.renlavex.api.layout.CalendarComponentBase;

public class DataTypeCalendarComponent extends CalendarComponentBase {
    private DataTypeCalendarComponent(String componentName) {
        super(componentName);
    }

    public static DataTypeCalendarComponentBuilder builder() {
        return new DataTypeCalendarComponentBuilder();
    }

    public static class DataTypeCalendarComponentBuilder {
        private String componentName;

        public DataTypeCalendarComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public DataTypeCalendarComponent build() {
            return new DataTypeCalendarComponent(componentName);
        }
    }
}
