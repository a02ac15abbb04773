// Part of the stand-in for the LIMS host: the records' stored values, access control lists and root directory.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.access.DataRecordACL;
import com.renlavex.api.access.DataRecordAccess;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition.FieldType;

import java.util.Map;

/**
 * Reads and writes the parts of the records that the system JSON holds beside their fields: a
 * record's own "acl" ({"id": 5, "recurse": true, "users": {"admin": [0, 1]}, "groups": {"2": [0]}}:
 * access type ids by username and by group id; with recurse its descendants inherit it), and the setting "rootDirectory" (the record id of the
 * users' root directory). Whole numbers in long and side-link fields are kept as Long, as the
 * host gives them.
 */
final class StandinRecords {
    private StandinRecords() {
    }

    static void read(StandinSystem system, ObjectNode root) {
        for (DataRecord record : system.records.values()) {
            DataTypeDefinition type = system.dataTypes.get(record.getDataTypeName());
            if (type == null) {
                continue;
            }
            for (VeloxFieldDefinition<?> field : type.getVeloxFieldDefinitionMap(null).values()) {
                Object value = record.getValue(field.getDataFieldName(), null);
                boolean longField = field.getDataFieldType() == FieldType.LONG || field.getDataFieldType() == FieldType.SIDE_LINK;
                if (longField && value instanceof Number && !(value instanceof Long)) {
                    record.setFields(Map.of(field.getDataFieldName(), ((Number) value).longValue()), null);
                }
            }
        }
        for (JsonNode node : root.path("records")) {
            JsonNode acl = node.path("acl");
            long recordId = node.get("id").asLong();
            // a list based on another record (as dump() writes it) is inherited: its base hands it down
            if (acl.isObject() && acl.path("base").asLong(recordId) == recordId) {
                DataRecordACL list = new DataRecordACL(acl.path("id").asLong(), recordId);
                acl.path("users").fields().forEachRemaining(e -> list.getDataRecordAccessMap().put(e.getKey(), access(e.getValue())));
                acl.path("groups").fields().forEachRemaining(e -> list.getGroupAccessMap().put(Integer.valueOf(e.getKey()), access(e.getValue())));
                system.records.get(recordId).setDataRecordACL(list, acl.path("recurse").asBoolean(), null);
            }
        }
        String rootId = system.settings.get("rootDirectory");
        if (rootId != null) {
            system.users.values().forEach(user -> user.setRootDirectory(system.getRecord(Long.parseLong(rootId))));
        }
    }

    private static DataRecordAccess access(JsonNode ids) {
        int[] accessTypeIds = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            accessTypeIds[i] = ids.get(i).asInt();
        }
        return new DataRecordAccess(accessTypeIds);
    }

    static void dump(StandinSystem system, ObjectNode root) {
        for (JsonNode node : root.path("records")) {
            DataRecordACL acl = system.records.get(node.get("id").asLong()).getDataRecordACL(null);
            if (acl != null) {
                ObjectNode aclNode = ((ObjectNode) node).putObject("acl").put("id", acl.getAclId()).put("base", acl.getBaseRecordId());
                acl.getDataRecordAccessMap().forEach((username, access) -> aclNode.with("users").putPOJO(username, access.getAccessIdList()));
                acl.getGroupAccessMap().forEach((groupId, access) -> aclNode.with("groups").putPOJO(String.valueOf(groupId), access.getAccessIdList()));
            }
        }
    }
}
