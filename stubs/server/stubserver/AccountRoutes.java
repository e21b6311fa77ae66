/*
 * Stand-in for the print service's account paths (part of PrintServiceStub): binding a new phone
 * number to the logged-in user. No SMS is sent; the code comes from SEND_VERIFICATION_CODE with
 * x-sms-type userModify and is read with codeFor(newPhone).
 */
package stubserver;

import stubserver.PrintServiceStub.Reply;
import stubserver.PrintServiceStub.Request;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void install(PrintServiceStub s) {
        s.route("POST", PrintServiceStub.BIZ + "/app/user/bindingMobile", req -> bindNewPhone(s, req)); // BIND_NEW_PHONE
    }

    /** POST form newMobile, code; header Authorization. The user's number becomes newMobile. */
    private static Reply bindNewPhone(PrintServiceStub s, Request req) {
        String phone = s.signedInPhone(req);
        if (phone == null) return Reply.tokenExpired();
        String newPhone = req.param("newMobile");
        if (newPhone == null || !newPhone.matches("\\d{11}")) return Reply.fail("手机号码格式不正确");
        if (!s.takeCode(newPhone, "userModify", req.param("code"))) return Reply.fail("验证码错误");
        if (newPhone.equals(phone)) return Reply.fail("新手机号与原手机号相同");
        if (!s.changeMobile(phone, newPhone)) return Reply.fail("该手机号已被其他账号绑定");
        return Reply.ok(newPhone);
    }
}
