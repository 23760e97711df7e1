-- A small institution on the stand-in database: a course with two sections (B cross-listed
-- to A), a term, three users with roles, an address, a phone and a custom column.
INSERT INTO lc_type VALUES ('Server', 10), ('Domain', 15), ('Institution', 20), ('Group', 30),
  ('Course', 80), ('Section', 90);

INSERT INTO learning_context (id, parent_id, type_code, name, description, source_id, source_name,
    startdate_time, enddate_time, inst_lcid) VALUES
  (1, 0, 'Server', 'Server', NULL, NULL, NULL, NULL, NULL, NULL),
  (2, 1, 'Domain', 'Domain', NULL, NULL, NULL, NULL, NULL, 2),
  (3, 2, 'Institution', 'Solbetra', 'Solbetra University', 'SOL', 'SIS', NULL, NULL, 3),
  (4, 3, 'Course', 'BIO101', 'Introduction to Biology', 'BIO101', 'SIS', 1788253200000, 1797615000000, 3),
  (5, 4, 'Section', 'BIO101-A', 'Biology, section A', 'BIO101-A', 'SIS', 1788253200000, 1797615000000, 3),
  (6, 4, 'Section', 'BIO101-B', 'Biology, section B', 'BIO101-B', 'SIS', 1788253200000, 1797615000000, 3);
INSERT INTO co_lc_assignment VALUES (5, 'TPL-BIO');
INSERT INTO xlist_lc_mapping VALUES (5, 6);

INSERT INTO lc_term VALUES (1, 'Fall 2026', 'T2026F', 'SIS', 'SIS', 3, 1788134400000, 1797724800000,
  'Fall term 2026', 'The fall term of 2026', 4, 0, 0, 2);
INSERT INTO lc_term_mapping VALUES (1, 5);

INSERT INTO rpt_person (person_id, user_id, login_learning_context_id, demo_user, given_name, family_name,
    source_id, source_name, access_status, email, auth_source, name_fn, name_sort, demographics_bday,
    demographics_gender) VALUES
  (101, 'jsmith', 3, 0, 'John', 'Smith', 'P101', 'SIS', 1, 'jsmith@example.org', 'SIS', 'John Smith', 'Smith, John', 642902400000, '2'),
  (102, 'mjones', 3, 0, 'Mary', 'Jones', 'P102', 'SIS', 1, 'mjones@example.org', 'SIS', 'Mary Jones', 'Jones, Mary', 0, '1'),
  (103, 'pjames', 3, 0, 'Paul', 'James', 'P103', 'SIS', 1, 'pjames@example.org', 'SIS', 'Paul James', 'James, Paul', 0, NULL);

INSERT INTO role_definition VALUES (1, 'SINS', 'Section', 0), (2, 'SSTU', 'Section', 0), (3, 'STEA', 'Section', 0);
INSERT INTO rpt_member VALUES (101, 5, 'SINS', 1, 0), (102, 5, 'SSTU', 1, 0), (103, 5, 'STEA', 1, 0),
  (102, 4, 'SSTU', 1, 0);
-- Mary's course membership comes from her membership of section A
INSERT INTO member VALUES (11, 5, 101, NULL), (12, 5, 102, NULL), (13, 5, 103, NULL), (14, 4, 102, 12);
INSERT INTO role VALUES (11, 1, 1), (12, 2, 0), (13, 3, 0);

INSERT INTO ADDRESS_TYPE VALUES (1, 'Address 1'), (2, 'Address 2');
INSERT INTO ADDRESS VALUES (101, 1, NULL, '1 Main St', NULL, 'Springfield', 'IL', '62701', 'USA', 0);
INSERT INTO PHONE_TYPE VALUES (1, 'Voice 1'), (2, 'Mobile');
INSERT INTO PHONE VALUES (101, 2, '555-0101', 0);
INSERT INTO COL_META VALUES (1, 'Student Number', 10, 3, 0);
INSERT INTO COL_VALUE VALUES (1, 102, 'S-102', NULL, 0);

-- The same people and hierarchy in the tables of the statements for versions below 13
INSERT INTO person VALUES (101, 'John Smith', NULL, 'Smith, John', 642902400000, '2'),
  (102, 'Mary Jones', NULL, 'Jones, Mary', 0, '1'), (103, 'Paul James', 'PJ', 'James, Paul', 0, NULL);
INSERT INTO learning_context_index VALUES (3, 'Institution', 4), (3, 'Institution', 5), (3, 'Institution', 6);
