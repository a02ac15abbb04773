// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.components;

import com.renlavex.api.rulesengine.DateMacro;

public class DateMacroComponent extends VeloxTermComponent {
    private DateMacro dateMacro;
    private Integer numberOfDays;

    public DateMacroComponent(DateMacro dateMacro) {
        this.dateMacro = dateMacro;
    }

    public DateMacroComponent(DateMacro dateMacro, Integer numberOfDays) {
        this.dateMacro = dateMacro;
        this.numberOfDays = numberOfDays;
    }

    public DateMacro getDateMacro() {
        return dateMacro;
    }

    public void setDateMacro(DateMacro dateMacro) {
        this.dateMacro = dateMacro;
    }

    public Integer getNumberOfDays() {
        return numberOfDays;
    }

    public void setNumberOfDays(Integer numberOfDays) {
        this.numberOfDays = numberOfDays;
    }
}
