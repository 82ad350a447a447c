package com.garnotix.apetitedice.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * anotace pro JSON->DB pomoci adnotace se provadi v JSON->DB mapovani nazvu property
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldName {
	/**
	 * JSON key read instead of the Java field name. Only createObjectFromJSON uses it; the setter
	 * is still named after the field.
	 */
	String value() ;
}
