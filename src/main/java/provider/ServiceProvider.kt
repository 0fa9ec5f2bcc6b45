package provider

import kotlin.reflect.KClass

/** Marks a class listed for java.util.ServiceLoader as a provider of the given interfaces. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ServiceProvider(vararg val value: KClass<*>)
