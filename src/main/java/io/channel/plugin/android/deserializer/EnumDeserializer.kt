package io.channel.plugin.android.deserializer

import java.lang.reflect.Field

/**
 * 이 필드를 enum 클래스 상수로 접근할 수 있다면 해당 값을 반환하고, 그렇지 않으면 `null`을 반환합니다.
 */
fun Field.getEnum(): Enum<*>? {
  // Enum constants are static fields, which is why get(null) works.
  if (!isEnumConstant) return null

  // Any reflection failure yields null instead of propagating.
  return try {
    get(null)
  } catch (t: Throwable) {
    null
  } as? Enum<*>
}
