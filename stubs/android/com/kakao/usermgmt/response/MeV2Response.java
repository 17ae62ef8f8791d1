// Stand-in for the Kakao legacy SDK's MeV2Response.
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;

public class MeV2Response {
    private final long id;
    private final String nickname;
    private final UserAccount kakaoAccount;

    public MeV2Response(long id, String nickname, UserAccount kakaoAccount) {
        this.id = id;
        this.nickname = nickname;
        this.kakaoAccount = kakaoAccount;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public UserAccount getKakaoAccount() {
        return kakaoAccount;
    }
}
