// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.recordmodel.util;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class RecordModelUtil {

    private RecordModelUtil() {
    }

    /** The stored records behind the given models, in order; new (unstored) models have none and are skipped. */
    public static List<DataRecord> getDataRecordList(Collection<? extends RecordModel> models) {
        List<DataRecord> records = new ArrayList<>(models.size());
        for (RecordModel model : models) {
            if (model.getDataRecord() != null) {
                records.add(model.getDataRecord());
            }
        }
        return records;
    }

    /** The data type a wrapper class is bound to by its @ExemplarDataTypeModel annotation. */
    public static String getDataTypeName(Class<? extends RecordModel> modelType) {
        ExemplarDataTypeModel annotation = modelType.getAnnotation(ExemplarDataTypeModel.class);
        if (annotation == null) {
            throw new IllegalArgumentException(modelType.getName() + " is not annotated with @ExemplarDataTypeModel");
        }
        return annotation.dataTypeName();
    }

    /** The given model seen as the given model class: itself, or a new wrapper sharing its state. */
    public static <W extends RecordModel> W wrap(RecordModel model, Class<W> modelType) {
        if (model == null || modelType.isInstance(model)) {
            return modelType.cast(model);
        }
        try {
            Constructor<W> constructor = modelType.getDeclaredConstructor(RecordModel.class);
            constructor.setAccessible(true);
            return constructor.newInstance(model);
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(modelType.getName() + " has no usable (RecordModel) constructor", e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Creating " + modelType.getName() + " failed", e.getCause());
        }
    }
}
