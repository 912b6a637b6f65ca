/*
 * Public fields for a response holding a list of Appointment, one AppointmentUser and three ints;
 * both nested classes are inner rather than static.
 */
package com.solnonor.in.data;

import java.util.List;

public class UserAppointmentsJSON {
	public List<Appointment> appointments;
	public int background_count;
	public AppointmentUser user;
	public int result_code;
	public int page_size;

	public class Appointment {
		public int  user_exp;
        public int id,status,user_id,gender;
        public int number,payment,limitation,invitee_number,check_status;
        public long time;
        public String nickname,avatar,share_id,rest_name,title;
	}

	public class AppointmentUser {
		/**
		 * user_exp is a String here but an int in Appointment.
		 */
		public String phone,user_exp;
        public String nickname, avatar;
        public int id, gender, is_open_posts, pic_sum, ate_sum, be_desire_count, is_friend;
	}
}
