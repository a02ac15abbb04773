// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.util;

public enum PopupType {
    Info, Success, Warning
}
