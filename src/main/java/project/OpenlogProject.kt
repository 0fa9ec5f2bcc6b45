/*
 * Projects an OpenlogClient can be made for, each with its projectName string.
 */
package project

/**
 * The projects an OpenlogClient can be made for.
 */
enum class OpenlogProject(val projectName: String) {
    TapSDKCore("TapSDKCore"),
}
