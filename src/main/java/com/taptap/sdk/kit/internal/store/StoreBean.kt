package com.taptap.sdk.kit.internal.store

/** An item a PersistentStore keeps, written with Java serialisation. */
interface StoreBean<T> : Comparable<T>, java.io.Serializable
