/*
 * Tests field type changes in two ways: runs through the general main toolbar button, and direct
 * calls to ConvertFieldType.convertValueFromDefToDefType with numeric type codes. A run's answers
 * are the tool name, true, the picked data type label, and then a grid with one object per field
 * row in name order, where TYPE holds the new type label. Successful runs change definitions and
 * stored values on Aliquot and Sample. Failing runs must throw and leave the field definitions as
 * they were.
 */
package com.renlavex.devplugins.tools.maintoolbar.fieldtypechange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxShortFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition.FieldType;
import com.renlavex.devplugins.buttons.grouped.MainButtonForGeneral;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinServer;
import com.renlavex.standin.StandinSystem;

import org.junit.jupiter.api.Test;

/** Changing a field's type converts every stored value of it. */
class ConvertFieldTypeTest {
    /**
     * The grid column key for a row's new field type. An empty row object keeps that field's type.
     */
    private static final String TYPE = "aif948q348hgfigfh943th543";

    @Test
    void changedFieldsGetTheirNewTypeAndEveryValueConverted() throws Exception {
        StandinSystem system = PluginRun.load("src/test/resources/datadesign/system.json");
        // rows by field name: AliquotId, Amount, Checked, Rank, RelatedRecord12
        PluginRun run = PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"Convert a field type\", true, [\"Aliquot (Aliquot)\"], "
                + "[{}, {\"" + TYPE + "\": \"Decimal\"}, {\"" + TYPE + "\": \"True / False\"}, {\"" + TYPE + "\": \"Integer\"}, {}]]");
        assertTrue(run.output.contains("Field Type (choices [Date, Decimal, Integer, Long Integer, Pick List, Selection List, Small Integer, Text, True / False])"),
                run.output);
        // The run reports the record count of the picked type before converting.
        assertTrue(run.output.contains("System contains 3 records of type 'Aliquot'"), run.output);
        DataTypeDefinition aliquot = new StandinServer(system).getDataTypeManager(null).getDataTypeDefinition("Aliquot");
        // Amount, changed to Decimal, is now DOUBLE, and Rank is now INTEGER.
        assertEquals(FieldType.DOUBLE, aliquot.getVeloxFieldDefinition("Amount", null).getDataFieldType());
        assertEquals(FieldType.INTEGER, aliquot.getVeloxFieldDefinition("Rank", null).getDataFieldType());
        // No AmountTemp field is left on the type after the conversion.
        assertNull(aliquot.getVeloxFieldDefinition("AmountTemp", null));
        // Stored values are converted in place: record 5's Amount is 20.0, record 4 gets Checked
        // true and Rank 2, and record 5 gets Rank -1.
        assertEquals(20.0, system.getRecord(5).getFields(null).get("Amount"));
        assertEquals(true, system.getRecord(4).getFields(null).get("Checked"));
        assertEquals(2, system.getRecord(4).getFields(null).get("Rank"));
        assertEquals(-1, system.getRecord(5).getFields(null).get("Rank"));
        // Record 6 has no Amount value after the conversion.
        assertNull(system.getRecord(6).getFields(null).get("Amount"));

        // text that is no number stops the change before the field is touched
        // rows: Approved, Barcode, Count, Kind, Notes, ProjectLink, Received, RequestLink, SampleId, ...
        assertThrows(NumberFormatException.class, () -> PluginRun.run(system, MainButtonForGeneral.class, "admin", null,
                "[\"Convert a field type\", true, [\"Sample (Sample)\"], [{}, {}, {}, {}, {}, {}, {}, {}, {\"" + TYPE + "\": \"Long Integer\"}]]"));
        // The sixth row, ProjectLink, cannot become Long Integer, and the message names type 11,
        // Parent Link.
        Exception parentLink = assertThrows(Exception.class, () -> PluginRun.run(system, MainButtonForGeneral.class, "admin", null,
                "[\"Convert a field type\", true, [\"Sample (Sample)\"], [{}, {}, {}, {}, {}, {\"" + TYPE + "\": \"Long Integer\"}]]"));
        assertEquals("Field conversion from field type [11 - Parent Link] is not supported.", parentLink.getMessage());
        // After both failed runs SampleId is still STRING, so the type check happens before any
        // field is changed.
        assertEquals(FieldType.STRING, new StandinServer(system).getDataTypeManager(null).getDataTypeDefinition("Sample")
                .getVeloxFieldDefinition("SampleId", null).getDataFieldType());
    }

    @Test
    void wideLimitsWithoutValuesNarrowToTheSmallIntegerRange() throws Exception {
        // Barcode and Count hold no values, so only their definitions change.
        StandinSystem system = PluginRun.load("src/test/resources/datadesign/system.json");
        // no Sample holds a Barcode (Long Integer) or a Count (Integer)
        PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"Convert a field type\", true, [\"Sample (Sample)\"], "
                + "[{}, {\"" + TYPE + "\": \"Small Integer\"}, {\"" + TYPE + "\": \"Small Integer\"}]]");
        DataTypeDefinition sample = new StandinServer(system).getDataTypeManager(null).getDataTypeDefinition("Sample");
        for (String field : new String[] { "Barcode", "Count" }) {
            VeloxShortFieldDefinition def = (VeloxShortFieldDefinition) sample.getVeloxFieldDefinition(field, null);
            // The limits end exactly at the short range, Short.MIN_VALUE to Short.MAX_VALUE.
            assertEquals(Short.MAX_VALUE, def.getMaxValue(), field);
            assertEquals(Short.MIN_VALUE, def.getMinValue(), field);
        }
    }

    @Test
    void valuesConvertByTheRulesOfEachPairOfTypes() {
        // Text going from code 6 to code 13 passes through unchanged.
        assertEquals("Tissue", ConvertFieldType.convertValueFromDefToDefType("Tissue", (short) 6, (short) 13));
        assertThrows(UnsupportedOperationException.class, () -> ConvertFieldType.convertValueFromDefToDefType("x".repeat(101), (short) 6, (short) 10));
        // A 101-character string is accepted here while 101 x's are refused, because only 99
        // characters lie between the outer spaces, and those spaces are kept.
        assertEquals(" " + "x".repeat(99) + " ", ConvertFieldType.convertValueFromDefToDefType(" " + "x".repeat(99) + " ", (short) 6, (short) 10));
        // Going to code 0, " Aye " becomes true while "1" becomes false.
        assertEquals(true, ConvertFieldType.convertValueFromDefToDefType(" Aye ", (short) 6, (short) 0));
        assertEquals(false, ConvertFieldType.convertValueFromDefToDefType("1", (short) 6, (short) 0));
        // Blank text going to code 4 becomes null.
        assertNull(ConvertFieldType.convertValueFromDefToDefType(" ", (short) 6, (short) 4));
        // -3.9 going from code 1 to code 4 becomes -3, cut toward zero.
        assertEquals(-3, ConvertFieldType.convertValueFromDefToDefType(-3.9, (short) 1, (short) 4));
        // 40000 going from code 4 to code 5 is refused with NumberFormatException.
        assertThrows(NumberFormatException.class, () -> ConvertFieldType.convertValueFromDefToDefType(40000, (short) 4, (short) 5));
        assertEquals(false, ConvertFieldType.convertValueFromDefToDefType(0.9, (short) 1, (short) 0));
        // true going to code 7 becomes 1L, and false going to code 6 becomes the text "false".
        assertEquals(1L, ConvertFieldType.convertValueFromDefToDefType(true, (short) 0, (short) 7));
        assertEquals("false", ConvertFieldType.convertValueFromDefToDefType(false, (short) 0, (short) 6));
        // Any value coming from code 11 gives null.
        assertNull(ConvertFieldType.convertValueFromDefToDefType(5, (short) 11, (short) 6), "no conversion out of a parent link");
    }
}
