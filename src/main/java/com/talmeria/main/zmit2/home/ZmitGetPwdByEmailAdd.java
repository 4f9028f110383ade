package com.talmeria.main.zmit2.home;

/**
 * "Forgot password" of LoginZmit: the password by e-mail, which is what ZmitLostPassword does
 * (user name and registered e-mail, then the code in ZmitLostPasswordNext).
 */
public class ZmitGetPwdByEmailAdd extends ZmitLostPassword {
}
