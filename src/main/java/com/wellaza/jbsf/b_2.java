/*
 * Copies values from a map onto the annotated fields of an object, walking its class and then its
 * superclasses. It has two modes, config-file properties and request data, and each mode picks its
 * fields by the annotation's inProperties or inRuntime flag. For each field it supplies defaults,
 * enforces required fields and converts the value to the field's type. Nested objects and arrays
 * recurse through convert, which extends a path such as options.pages[2] that InvalidInput and
 * MissingInput errors report.
 */
package com.wellaza.jbsf;

import com.wellaza.jbsf.errors.JbsfErrorDetailsException;
import com.wellaza.jbsf.errors.JbsfException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Binds config-file properties and request data onto {@link JbsfConfigProperty} fields.
 */
class b_2
{
    /**
     * Binds the config-file properties.
     */
    static void a(Object target, Map<String, ?> values, boolean strictMode)
    {
        a(target, values, strictMode, true, "");
    }
    
    /**
     * Binds the request data.
     */
    static void b(Object target, Map<String, ?> values, boolean strictMode)
    {
        a(target, values, strictMode, false, "");
    }
    
    /**
     * A null values map treats every field as missing, so only defaults and required checks apply;
     * subclass fields are set before superclass fields.
     */
    private static void a(Object target, Map<String, ?> values, boolean strictMode, boolean fromProperties, String prefix)
    {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
        {
            for (Field field : type.getDeclaredFields())
            {
                JbsfConfigProperty property = field.getAnnotation(JbsfConfigProperty.class);
                if ((property == null) || !(fromProperties ? property.inProperties() : property.inRuntime()))
                {
                    continue;
                }
                
                String key = property.name().isEmpty() ? field.getName() : property.name();
                // at is the path used in errors: the prefix of the enclosing objects plus this
                // key.
                String at = prefix + key;
                Object value = (values == null) ? null : values.get(key);
                // Either the caller or the field can demand strict typing, which turns off the
                // string, number and boolean cross-conversions in convert.
                boolean strict = strictMode || property.strictTypeValidation();
                if (value == null)
                {
                    if (!fromProperties && property.inProperties())
                    {
                        // the config file gave this field its value already
                        continue;
                    }
                    if (property.defaultValue().isEmpty())
                    {
                        // A missing field with no default fails only when required; otherwise the
                        // field keeps whatever value it already holds.
                        if (fromProperties ? property.requiredInProperties() : property.requiredInRuntime())
                        {
                            throw new JbsfErrorDetailsException("MissingInput", errorNumber(fromProperties), in(fromProperties), at);
                        }
                        continue;
                    }
                    // Defaults are strings, so strictness is dropped to let a default of "30"
                    // convert into an int field as 30.
                    value = property.defaultValue();
                    strict = false;
                }
                
                try
                {
                    // Needed because fields may be non-public; an IllegalAccessException after
                    // this is rethrown unchecked.
                    field.setAccessible(true);
                    field.set(target, convert(field.getType(), value, strict, property.supportsAuto(), fromProperties, at));
                }
                catch (IllegalAccessException ex)
                {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }
    
    /**
     * Converts one value to the field type, or throws InvalidInput naming the expected type or the
     * allowed enum names.
     */
    private static Object convert(Class<?> type, Object value, boolean strict, boolean supportsAuto, boolean fromProperties, String at)
    {
        if (type == String.class)
        {
            if (value instanceof String)
            {
                return value;
            }
            if (!strict && (value instanceof Number))
            {
                // A Double such as 30.0 becomes "30" and 1.50 becomes "1.5", with no exponent
                // form.
                return BigDecimal.valueOf(((Number) value).doubleValue()).stripTrailingZeros().toPlainString();
            }
            if (!strict && (value instanceof Boolean))
            {
                return value.toString();
            }
            throw invalid(fromProperties, at, "type", "string");
        }
        if ((type == int.class) || (type == float.class))
        {
            Double number = null;
            if (value instanceof Number)
            {
                number = ((Number) value).doubleValue();
            }
            else if (supportsAuto && "auto".equals(value))
            {
                // "auto" is stored as 0, so 0 stands for auto in the bound field.
                number = 0d;
            }
            else if (!strict && (value instanceof String))
            {
                try
                {
                    number = Double.valueOf((String) value);
                }
                catch (NumberFormatException ex)
                {
                    number = null;
                }
            }
            // An int field takes only whole values: 3.0 becomes 3, while 2.5 or an unparsable
            // string fails with expected type number.
            if ((number == null) || ((type == int.class) && (number != Math.rint(number))))
            {
                throw invalid(fromProperties, at, "type", "number");
            }
            return (type == int.class) ? (Object) number.intValue() : (Object) number.floatValue();
        }
        if (type == boolean.class)
        {
            if (value instanceof Boolean)
            {
                return value;
            }
            // Only the exact lowercase strings convert; "TRUE" or "yes" fail.
            if (!strict && ("true".equals(value) || "false".equals(value)))
            {
                return Boolean.valueOf((String) value);
            }
            throw invalid(fromProperties, at, "type", "boolean");
        }
        if (type.isEnum())
        {
            for (Object constant : type.getEnumConstants())
            {
                // Names match case-sensitively, and a value that is not a string never matches.
                if (((Enum<?>) constant).name().equals(value))
                {
                    return constant;
                }
            }
            // Arrays.toString gives "[X, Y]"; removing brackets and spaces leaves "X,Y" for the
            // error details.
            String names = Arrays.toString(type.getEnumConstants()).replaceAll("[\\[\\] ]", "");
            throw invalid(fromProperties, at, "values", names);
        }
        if (type.isArray())
        {
            if (!(value instanceof List))
            {
                throw invalid(fromProperties, at, "type", "array");
            }
            List<?> list = (List<?>) value;
            Object array = Array.newInstance(type.getComponentType(), list.size());
            for (int i = 0; i < list.size(); i++)
            {
                // Elements keep the parent's strictness but never accept "auto"; each element's
                // error path gets its index, e.g. pages[1].
                Array.set(array, i, convert(type.getComponentType(), list.get(i), strict, false, fromProperties, at + "[" + i + "]"));
            }
            return array;
        }
        // Any other type is a nested object that needs a map value and a no-arg constructor.
        if (!(value instanceof Map))
        {
            throw invalid(fromProperties, at, "type", "object");
        }
        try
        {
            Object nested = type.getDeclaredConstructor().newInstance();
            // Binds the map into the new instance with the path extended by a dot, so errors read
            // like options.width.
            a(nested, (Map<String, ?>) value, strict, false, at + ".");
            return nested;
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
    
    private static JbsfErrorDetailsException invalid(boolean fromProperties, String at, String expected, String value)
    {
        JbsfErrorDetailsException ex = new JbsfErrorDetailsException("InvalidInput", errorNumber(fromProperties), in(fromProperties), at);
        // Records what was expected, such as type with number, or values with the enum names.
        ex.getJbsfError().getErrorDetails().setExpectedEntry(expected, value);
        return ex;
    }
    
    private static int errorNumber(boolean fromProperties)
    {
        return fromProperties ? JbsfException.SERVER_ERROR_NUMBER : JbsfException.INPUT_ERROR_NUMBER;
    }
    
    private static String in(boolean fromProperties)
    {
        return fromProperties ? "properties" : "body";
    }
}
