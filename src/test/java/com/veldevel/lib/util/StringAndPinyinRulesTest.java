/*
 * Calls the string rules directly. It checks which inputs pass as digit-only numbers and as e-mail
 * addresses, which account type each form of account maps to, and what pinyin conversion gives. It
 * also checks how the member comparator orders a mix of a digit name, a Latin name and three
 * Chinese names.
 */
package com.veldevel.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.util.ComparatorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The checks that sign-in, binding and friend search rest on (numbers, e-mail addresses and the
 * account type sent to the server), and the pinyin letters that order the friend and member index.
 */
@RunWith(RobolectricTestRunner.class)
public class StringAndPinyinRulesTest {

    @Test
    public void numbersAndEmailsAreRecognised() {
        assertTrue(StringUtil.checkNumber("13800138000"));
        // A space among the digits fails the check, and so do the empty string and null.
        assertFalse(StringUtil.checkNumber("138 0013"));
        assertFalse(StringUtil.checkNumber(""));
        assertFalse(StringUtil.checkNumber(null));
        assertTrue(StringUtil.checkEmail("li.si+robot@mail.example.com"));
        // The expected results allow a plus tag and subdomains, but reject a domain without a dot
        // and a space before the at sign.
        assertFalse(StringUtil.checkEmail("lisi@example"));
        assertFalse(StringUtil.checkEmail("li si@example.com"));
    }

    @Test
    public void accountTypeFollowsTheFormOfTheAccount() {
        assertEquals("mail", StringUtil.getAccountType("lisi@example.com"));
        // Each form gets its own type: a leading plus with digits, a 32-character hexadecimal
        // string, and a name of letters, digits and underscore.
        assertEquals("tel", StringUtil.getAccountType("+8613800138000"));
        assertEquals("device", StringUtil.getAccountType("0123456789abcdef0123456789abcdef"));
        assertEquals("qlink_id", StringUtil.getAccountType("lisi_2018"));
    }

    @Test
    public void membersSortByTheirPinyinInitialWithOthersFirst() {
        // getSelling gives the whole pinyin in lower case, and cn2FirstSpell gives the first
        // letter of each syllable.
        assertEquals("zhangsan", Pinyin.getSelling("张三"));
        assertEquals("zs", Pinyin.cn2FirstSpell("张三"));
        List<DBMember> members = new ArrayList<>();
        for (String name : Arrays.asList("张三", "王五", "123", "李四", "Bob")) {
            DBMember member = new DBMember();
            member.setName(name);
            members.add(member);
        }
        Collections.sort(members, new ComparatorUtil());
        List<String> names = new ArrayList<>();
        for (DBMember member : members) {
            names.add(member.getName());
        }
        // The digit name comes first and the Latin name next, then the three Chinese names in the
        // order their pinyin gives.
        assertEquals(Arrays.asList("123", "Bob", "李四", "王五", "张三"), names);
    }
}
