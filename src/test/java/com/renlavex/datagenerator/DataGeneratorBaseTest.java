/*
 * Tests StudyDesignDataGenerator's importCsvData on a system loaded from a JSON file. The first
 * test imports one CSV three times and checks the names, the links and the dates of the records,
 * and whether the Study record is matched on its key field. The second test checks that a header
 * without the Type.Field form is rejected, and that a date offset too large to read is kept as raw
 * text.
 */
package com.renlavex.datagenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.exception.recoverability.serverexception.InvalidUserInputException;
import com.renlavex.datagenerator.studydesign.StudyDesignDataGenerator;
import com.renlavex.standin.PluginContexts;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The generators' CSV import, called on a generator that has its context, through the host's data manager. */
class DataGeneratorBaseTest {
    /**
     * Each header cell is a data type and a field joined by a dot, and "(Key)" marks the field
     * that records are matched on. Rows 1 and 2 share study S-A, so they give one Study with two
     * Subjects. Row 3 leaves the date and BodyMass blank. An offset of -86400000 ms places the
     * date one day before the time of import.
     */
    private static final String CSV = "Study.StudyName (Key),Study.StudyStartDate,Subject.SubjectName,Subject.BodyMass\n"
            + "S-A,{SAPIO_DATE_OFFSET -86400000},M1,22.5\n"
            + "S-A,{SAPIO_DATE_OFFSET -86400000},M2,23\n"
            + "S-B,,M3,\n";

    /**
     * Builds "Type:Name" from the field called "<Type>Name", so a Study gives "Study:" plus its
     * StudyName and a Subject gives "Subject:" plus its SubjectName.
     */
    private static List<String> names(List<DataRecord> records) {
        return records.stream().map(r -> r.getDataTypeName() + ":" + r.getValue(r.getDataTypeName() + "Name", null))
                .collect(Collectors.toList());
    }

    @Test
    void importsRowsAsLinkedRecordsFoundByTheirKeysWithDatesFromOffsets() throws Throwable {
        StandinSystem system = PluginRun.load("src/test/resources/plugins/system.json");
        StudyDesignDataGenerator generator = new StudyDesignDataGenerator();
        // The context has to be set before importCsvData is called, because the import goes
        // through the host's data manager.
        generator.setExemplarContext(new PluginContexts(system, "admin", "[]", null).context);
        byte[] csv = CSV.getBytes(StandardCharsets.UTF_8);

        // Taking the time before the import bounds the stored date. With the offset of minus one
        // day, start must lie between before - 86400000 and now - 86400000.
        long before = System.currentTimeMillis();
        List<DataRecord> imported = generator.importCsvData("studies.csv", csv, true, true, null);
        // S-A appears once even though two rows name it, so rows that share a key give one Study
        // record, and each row's Subject follows the Study of its own row.
        assertEquals(List.of("Study:S-A", "Subject:M1", "Subject:M2", "Study:S-B", "Subject:M3"), names(imported));
        DataRecord study = imported.get(0);
        assertEquals(List.of("M1", "M2"), java.util.Arrays.stream(study.getChildren(null)).map(c -> c.getValue("SubjectName", null)).collect(Collectors.toList()));
        long start = (Long) study.getValue("StudyStartDate", null);
        assertTrue(start >= before - 86400000L && start <= System.currentTimeMillis() - 86400000L, String.valueOf(start));
        // The text "22.5" is stored as the number 22.5, not as a string.
        assertEquals(22.5, imported.get(1).getValue("BodyMass", null));

        List<DataRecord> again = generator.importCsvData("studies.csv", csv, true, true, null);
        assertEquals(study.getRecordId(), again.get(0).getRecordId(), "an existing study is found by its key");
        List<DataRecord> fresh = generator.importCsvData("studies.csv", csv, true, false, null);
        assertTrue(fresh.get(0).getRecordId() != study.getRecordId());
    }

    @Test
    void rejectsAHeaderOutOfFormatAndKeepsAnOffsetItCannotRead() throws Throwable {
        StandinSystem system = PluginRun.load("src/test/resources/plugins/system.json");
        StudyDesignDataGenerator generator = new StudyDesignDataGenerator();
        generator.setExemplarContext(new PluginContexts(system, "admin", "[]", null).context);
        // "Study StudyName" has a space where the dot should be, so the header is out of format
        // and the import throws InvalidUserInputException.
        assertThrows(InvalidUserInputException.class, () -> generator.importCsvData("bad.csv",
                "Study StudyName,Subject.SubjectName\nS-A,M1\n".getBytes(StandardCharsets.UTF_8), false, false, null));
        // Twenty nines is larger than Long.MAX_VALUE, so the offset cannot be read as a long, and
        // the cell text is stored in StudyId unchanged.
        byte[] csv = "Study.StudyName (Key),Study.StudyId\nS-C,{SAPIO_DATE_OFFSET 99999999999999999999}\n".getBytes(StandardCharsets.UTF_8);
        assertEquals("{SAPIO_DATE_OFFSET 99999999999999999999}", generator.importCsvData("ids.csv", csv, true, false, null).get(0).getValue("StudyId", null));
    }
}
