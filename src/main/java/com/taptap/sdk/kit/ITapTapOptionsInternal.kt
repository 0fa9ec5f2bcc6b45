package com.taptap.sdk.kit

/** Marks a module's own options, handed to every service's init. */
interface ITapTapOptionsInternal
