package io.channel.plugin.android.deserializer

/**
 * [DefaultEnumValue] 은 [EnumTypeAdapterFactory]와 함께 사용되며,
 * 매핑되지 않은 enum 값에 대한 기본값을 설정할 때 사용됩니다.
 *
 * ## Usage:
 * - Enum 클래스 내의 필드에 `@DefaultEnumValue` 어노테이션을 붙여 기본값을 설정할 수 있습니다.
 *
 * ## Example:
 * ```
 * @RequiresKeep
 * enum class ItemTypes(@SerializedName("text") val text: String) {
 *   @DefaultEnumValue
 *   @SerializedName("txt")
 *   TEXT("text"),
 *
 *   @SerializedName("select")
 *   SELECT("select")
 * }
 * ```
 *
 * @see EnumTypeAdapterFactory
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class DefaultEnumValue
