/*
 * The mapper that DataBindingUtil looks up by this name, as a data-binding build generates it for
 * the app: it merges the app's own mapper (com.mivoria.z1.DataBinderMapperImpl) with the mappers
 * that mapper depends on.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.mivoria.z1.DataBinderMapperImpl());
    }
}
