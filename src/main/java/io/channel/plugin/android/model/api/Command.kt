package io.channel.plugin.android.model.api

import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.model.entity.NameDescI18nEntity

/**
 * 커맨드 스펙
 *
 * @property appId 앱 id.
 * @property defaultName[name] 커맨드 이름, ex: "결제링크 생성", "배송 상태 변경" 등 - 긴 문장 가능.
 * @property defaultDescription[description] 말그대로 설명. ex: "주문건에 대한 결제 링크를 생성합니다."
 * @property paramDefinitions 커맨드 파라미터 정의 목록.
 * @property scope 커맨드 스코프.
 * @property nameDescI18nMap 언어별 커맨드 name과 description.
 */
internal data class Command(
    val appId: String,
    @SerializedName("name") override val defaultName: String,
    @SerializedName("description") override val defaultDescription: String?,
    val paramDefinitions: List<ParamDefinition>?,
    val scope: String,
    override val nameDescI18nMap: Map<String, NameDesc>? = null,
) : NameDescI18nEntity {
    /**
     * Composite id joins appId, scope and the default name with dashes, so two commands with the
     * same three values share one id. Localized names in nameDescI18nMap never change it.
     */
    val id: String
        get() = "$appId-$scope-$defaultName"
}
