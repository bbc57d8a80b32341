CONNECT iidbdb;
SELECT user_name, default_group, profile_name, expire_date FROM iiusers ORDER BY user_name;
