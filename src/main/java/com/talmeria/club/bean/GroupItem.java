package com.talmeria.club.bean;

/**
 * A group row of the club member list. ClubMemberAtivity only declares a list of these; its
 * groups are the ClubUser rows themselves.
 */
public class GroupItem {
}
