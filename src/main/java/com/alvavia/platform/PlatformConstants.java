package com.alvavia.platform;

/**
 * 플랫폼 클래스들이 함께 쓰는 상수의 자리.<p>
 * Platform과 PlatformRequest가 구현한다; 지금은 어느 쪽도 이곳의 상수를 읽지 않는다.
 */
public interface PlatformConstants {
}
