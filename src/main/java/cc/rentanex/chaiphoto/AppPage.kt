/*
 * Names the five pages the app can show, from intro to settings.
 */
package cc.rentanex.chaiphoto

enum class AppPage { INTRO, PHOTO, VIDEO, REVIEW, SETTINGS }
