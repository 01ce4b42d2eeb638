package com.yy.android.sniper.annotation.sneak;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's build-time injection SDK's marker: it marks the method where the SDK's
 * generated set-up is woven in (the Application's onCreate). Nothing is woven here; the marker does nothing.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface DartsInitialize {
}
